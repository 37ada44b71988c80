/*
 * Builds a fixed-size centred confirmation dialog in code and animates a picture in it by cycling
 * bitmaps on a timer. In onCreate, the view tree is built first, then the click handlers are wired
 * to the views it created, then a Timer starts. The Timer posts a message every 750 ms to a
 * Handler, which advances the frame on the thread that built the dialog. The checkbox row only
 * flips an in-memory flag. The submit button saves that flag and a shown marker through SPModel
 * and reports SUBMIT to the listener. The cancel button reports CANCEL. Both buttons, and dismiss,
 * stop the timer.
 */
package com.garvira.sdk.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.common.SPModel;
import com.garvira.sdk.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatViewHideDialog extends AlertDialog {

	private TextView btnCancel;
	private TextView btnSubmit;
	private ImageView imgAnim;
	private ImageView imgCheck;
	private LinearLayout llNever;
	private String[] imgList;
	private OnSubmitListener listener;
	private Activity mActivity;
	private int width;
	private int height;
	private Timer mTimer;
	private TimerTask mTask;
	private boolean autoHide = false;
	private int count = 0;
	/**
	 * The Handler is created during field initialisation, so it is bound to the looper of the
	 * thread that constructs the dialog. The timer thread never touches views; it only sends
	 * messages here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			count ++;
			// The first frame is index 0, set in getContentView, so the first tick gives count 1
			// and index 1. With four names, the ticks show frames 1, 2, 3, 0, 1, and so on. That
			// plays flip_2, flip_3, flip_2, flip_1 as a back-and-forth loop.
			int index = count % imgList.length;
			String img = imgList[index];
			imgAnim.setImageBitmap(AResource.getBitmapByName(img));
		};
	};
	
	/**
	 * The pixel size is worked out here from 300 by 230 dp but is only applied to the window in
	 * onCreate.
	 */
	protected FloatViewHideDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		width = Utils.dip2px(activity, 300);
		height = Utils.dip2px(activity, 230);
		imgList = new String[] {
				"game_sdk_flip_1",
				"game_sdk_flip_2",
				"game_sdk_flip_3",
				"game_sdk_flip_2"
		};
	}
	
	/**
	 * Assigns imgAnim, imgCheck, llNever, btnCancel and btnSubmit as side effects. onCreate needs
	 * them set before it attaches listeners and starts the timer.
	 */
	private View getContentView() {
		LinearLayout contentView = new LinearLayout(mActivity);
		contentView.setBackground(AResource.shapeBgFloatBack(mActivity));
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		TextView tvTitle = new TextView(mActivity); // 标题
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText("翻一翻隐藏/显示小图标");
		tvTitle.setTextColor(Constants.COLOR_COMMON_RED);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		contentView.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50)));
		
		imgAnim = new ImageView(mActivity); // 翻转动画容器
		imgAnim.setBackgroundColor(Constants.COLOR_COMMON_GRAY);
		imgAnim.setImageBitmap(AResource.getBitmapByName(imgList[0]));
		LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 100));
		llLP.topMargin = Utils.dip2px(mActivity, 5);
		llLP.leftMargin = llLP.rightMargin = Utils.dip2px(mActivity, 15);
		contentView.addView(imgAnim, llLP);
		
		// 选择框
		llNever = new LinearLayout(mActivity);
		llNever.setGravity(Gravity.CENTER);
		llNever.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dip2px(mActivity, 20));
		llLP1.topMargin = Utils.dip2px(mActivity, 8);
		llLP1.leftMargin = Utils.dip2px(mActivity, 20);
		contentView.addView(llNever, llLP1);
		imgCheck = new ImageView(mActivity);
		imgCheck.setImageBitmap(AResource.getBitmapByName("game_sdk_uncheck"));
		imgCheck.setScaleType(ScaleType.FIT_XY);
		llNever.addView(imgCheck, new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 16), Utils.dip2px(mActivity, 16)));
		TextView tvCheck = new TextView(mActivity);
		tvCheck.setTextColor(Color.BLACK);
		tvCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvCheck.setText("不再显示");
		LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llLP2.leftMargin = Utils.dip2px(mActivity, 5);
		llNever.addView(tvCheck, llLP2);
		
		// 分割线
		View vLine = new View(mActivity);
		vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
		LinearLayout.LayoutParams llLP3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f));
		llLP3.topMargin = Utils.dip2px(mActivity, 10);
		contentView.addView(vLine, llLP3);
		
		LinearLayout llBtn = new LinearLayout(mActivity);// 按钮容器
		llBtn.setOrientation(LinearLayout.HORIZONTAL);
		// MATCH_PARENT height makes the button row take whatever height the fixed-size window has
		// left below the divider.
		contentView.addView(llBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		btnCancel = new TextView(mActivity); // 取消按钮
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setText("取消");
		btnCancel.setTextColor(Constants.COLOR_COMMON_TEXT);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Zero width with weight 1 on both buttons splits the row evenly on either side of the
		// half-dp divider.
		LinearLayout.LayoutParams llLP4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		llLP4.rightMargin = Utils.dip2px(mActivity, 5);
		llBtn.addView(btnCancel, llLP4);
		View vLine2 = new View(mActivity);
		vLine2.setBackgroundColor(Constants.COLOR_BORDER_LINE);
		llBtn.addView(vLine2, new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));
		btnSubmit = new TextView(mActivity); // 提交按钮
		btnSubmit.setGravity(Gravity.CENTER);
		btnSubmit.setText("隐藏");
		btnSubmit.setTextColor(Constants.COLOR_COMMON_RED);
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LinearLayout.LayoutParams llLP5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		llLP5.leftMargin = Utils.dip2px(mActivity, 5);
		llBtn.addView(btnSubmit, llLP5);
		
		return contentView;
	}
	
	/**
	 * Null checks and reset fields make this safe to call more than once, as the cancel path and
	 * dismiss both do. TimerTask.cancel stops further runs, and Timer.cancel ends the timer
	 * thread.
	 */
	private void stopImgAnim() {
		if(mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * The back key and callers close the dialog through here too, so the timer never outlives it.
	 */
	@Override
	public void dismiss() {
		stopImgAnim();
		super.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window's attributes are cleared and set only after super.onCreate, so they change
		// the window the dialog has already set up.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		this.setCanceledOnTouchOutside(false);
		Window window = getWindow();
		// The content must be built before the listeners below, because they are attached to
		// fields that getContentView assigns.
		window.setContentView(getContentView());
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// These override the layout size, so the dialog is always 300 by 230 dp whatever its
		// content measures.
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
		
		llNever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// autoHide starts false and each tap flips it along with the check image. Nothing
				// is saved until submit.
				if(autoHide) {
					autoHide = false;
					imgCheck.setImageBitmap(AResource.getBitmapByName("game_sdk_uncheck"));
				}else {
					autoHide = true;
					imgCheck.setImageBitmap(AResource.getBitmapByName("game_sdk_check"));
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.OnSubmit(OnSubmitListener.CANCEL);
				}
				// Here the listener runs first and the animation stops after it. If the dialog is
				// closed some other way, such as the back key, dismiss cancels the timer.
				stopImgAnim();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation stops before the preferences are written and the listener is told,
				// so no frame change runs after the result is reported.
				stopImgAnim();
				SPModel.setShowedHide(mActivity, true);
				// Saves the checkbox state as it is at the moment of the tap.
				SPModel.setAutoHide(mActivity, autoHide);
				
				if(listener != null) {
					listener.OnSubmit(OnSubmitListener.SUBMIT);
				}
			}
		});
		
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(10000);
			}
		};
		// Both the first run and the period are 750 ms, so the first frame change comes 750 ms
		// after onCreate.
		mTimer.schedule(mTask, 750, 750);
	}
	
	/**
	 * The listener may stay null. Both button handlers check for null and then skip only the
	 * notification.
	 */
	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The value passed to OnSubmit is CANCEL (0) from the cancel button or SUBMIT (1) from the
	 * hide button.
	 */
	public interface OnSubmitListener{
		public static final int CANCEL = 0;
		public static final int SUBMIT = 1;
		
		public void OnSubmit(int type);
	}
}
