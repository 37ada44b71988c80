/*
 * Shows a floating button in its own window on top of the given activity. The button can be
 * dragged, snaps to the left or right edge when released, and saves its position through SPModel.
 * Building the single instance runs init and then initParams, which creates the view, adds it to
 * the WindowManager, creates the Timer and hides the button. Hiding, and a timer that fires after
 * 3 s and then every 10 s, both send a message to mHandler, which shrinks the image to a
 * half-width icon for the edge it sits on. Tapping without dragging opens FloatViewMainDialog and
 * hides the button, and closing the dialog shows it again.
 */
package com.garvira.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.SPModel;
import com.garvira.sdk.utils.LogUtil;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.dialog.FloatViewMainDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is both the window content and the touch listener of its image, so drags move this
 * whole window.
 */
public class FloatView extends LinearLayout implements View.OnTouchListener {

	private Activity mActivity;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;
	/**
	 * Set to true once initParams has added the view to the WindowManager; init checks it and
	 * isAddFloatView reports it.
	 */
	private boolean mIsAdd;
	/**
	 * Which edge the button is docked to; it picks the collapsed icon and decides whether a
	 * rotation moves the button to the new screen width.
	 */
	private boolean mIsRight;
	/**
	 * Set during ACTION_MOVE once the move passes the threshold, so the click listener can ignore
	 * the tap that ends a drag.
	 */
	private boolean mDragging;
	private LinearLayout floatBallView;
	private ImageView floatBallImg;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used for the drag threshold and reset to 0
	 * on release.
	 */
	private float mTouchStartX;
	private float mTouchStartY;

	private int mScreenWidth;
	private int mScreenHeight;
	
	private static FloatView instance;
	private GameSDK gameSDK;
	
	private static final String TAG = "FloatView";
	private final int HANDLER_TYPE_HIDE_LOGO = 100;

	private final float FLOAT_WIDTH_NORMAL = 42;
	private final float FLOAT_HEIGHT_NORMAL = 42;
	private final float FLOAT_WIDTH_SIDE = 21;
	private final float FLOAT_HEIGHT_SIDE = 42;
	
	private FloatViewMainDialog mainDialog;
	
	private TimerTask mTimerTask;
	private Timer mTimer;

	/**
	 * Checks twice, inside a lock on the class, so that only one instance is built; an activity
	 * passed after the first call is ignored.
	 */
	public static FloatView getInstance(Activity activity) {
		if (instance == null) {
			synchronized (FloatView.class) {
				if (instance == null) {
					instance = new FloatView(activity);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Drops the cached instance and builds a new one, so init and initParams run again for the new
	 * activity.
	 */
	public FloatView newInstance(Activity activity){
		instance = null;
		instance = getInstance(activity);
		return instance;
	}

	private FloatView(Activity activity) {
		super(activity);
		this.mActivity = activity;
		init();
	}

	@SuppressLint("NewApi")
	private void init() {

		this.gameSDK = GameSDK.getInstance(mActivity);
		
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		// A freshly built instance still has mIsAdd false, so initParams always runs here.
		if (!mIsAdd) {
			initParams();
		}
	}

	@SuppressLint("NewApi")
	public void initParams() {

		LogUtil.E(TAG, "initParams");
		int[] positon = SPModel.getFloatViewPosition(mActivity);

		mWmParams = new WindowManager.LayoutParams();
		mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mWmParams.format = PixelFormat.RGBA_8888;
		mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWmParams.x = positon == null ? 0 : positon[0];
		// Without a saved position the button starts at the left edge, halfway down the screen;
		// for example, a height of 1920 px gives y = 960.
		mWmParams.y = positon == null ? mScreenHeight / 2 : positon[1];
		mWmParams.width = LayoutParams.WRAP_CONTENT;
		mWmParams.height = LayoutParams.WRAP_CONTENT;

		createView(mActivity);
		mWindowManager.addView(FloatView.this, mWmParams);
		// For example, on a screen 1080 px wide a saved x of 600 is at least 540, so the button
		// counts as right-docked.
		mIsRight = mWmParams.x >= mScreenWidth / 2;
		mIsAdd = true;
		mTimer = new Timer();
		// The window starts out GONE and collapsed, so a caller has to use show to make it
		// visible.
		hide();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void createView(Context c) {
		floatBallView = new LinearLayout(c);
		floatBallView.setOrientation(LinearLayout.VERTICAL);
		
		floatBallImg = new ImageView(c);
		floatBallImg.setId(c.hashCode());
        floatBallImg.setScaleType(ImageView.ScaleType.FIT_XY);
        floatBallImg.setContentDescription(null);
        floatBallImg.setImageBitmap(AResource.getBitmapByName("game_sdk_toolbar_icon"));
        LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(Utils.dip2px(mActivity, FLOAT_WIDTH_NORMAL), Utils.dip2px(mActivity, FLOAT_HEIGHT_NORMAL));
        floatBallImg.setLayoutParams(ivlp);
        floatBallView.addView(floatBallImg);
        floatBallImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.E(TAG,"floatMainView  onClick mDragging  "+mDragging);
                // A tap that ends a drag leaves mDragging true, so it does not open the dialog.
                if(!mDragging){
                	if(mainDialog == null){
                		mainDialog = new FloatViewMainDialog(mActivity);
                		mainDialog.setOnDismissListener(new FloatViewMainDialog.OnDismissListener() {
                			
							@Override
							public void onDismiss() {
								LogUtil.E(TAG,"onDismiss!!!");
								mainDialog = null;
								// The dialog reference is cleared first, so the next tap builds a
								// new dialog; show only acts if SPModel still allows the button.
								show();
							}
						});
                	}
                	mainDialog.showDialog(mActivity.getFragmentManager());
                	// The button stays hidden while the dialog is open and comes back through the
                	// dismiss listener.
                	hide();
                }
            }
        });
        
        floatBallImg.setOnTouchListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(floatBallView, lp);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics dm = new DisplayMetrics();
		// Screen size is read again because the width and height swap after a rotation.
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		int oldX = mWmParams.x;
		int oldY = mWmParams.y;
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// A right-docked button is pinned to the new screen width, and a left-docked one keeps
			// its x; both orientations do the same.
			if (mIsRight) {
				mWmParams.x = mScreenWidth;
				mWmParams.y = oldY;
			} else {
				mWmParams.x = oldX;
				mWmParams.y = oldY;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (mIsRight) {
				mWmParams.x = mScreenWidth;
				mWmParams.y = oldY;
			} else {
				mWmParams.x = oldX;
				mWmParams.y = oldY;
			}
			break;
		default:
			break;
		}
		mWindowManager.updateViewLayout(this, mWmParams);
	}

	@Override
	@SuppressLint({"ClickableViewAccessibility", "NewApi"})
	public boolean onTouch(View v, MotionEvent event) {
		// A hidden ball ignores touches, and any touch cancels the pending collapse.
		if(getVisibility() == VISIBLE){
			removeTimerTask();
			// Raw coordinates are used because the window moves under the finger, so coordinates
			// relative to the view would shift during a drag.
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDragging = false;
				LogUtil.E(TAG, "ACTION_DOWN");
				mTouchStartX = event.getRawX();
				mTouchStartY = event.getRawY();
		        // Pressing the button restores the full 42 dp icon from the collapsed side icon.
		        setFloatIvParam(Utils.dip2px(mActivity, FLOAT_WIDTH_NORMAL), Utils.dip2px(mActivity, FLOAT_HEIGHT_NORMAL));
		        floatBallImg.setImageBitmap(AResource.getBitmapByName("game_sdk_toolbar_icon"));
		        mWindowManager.updateViewLayout(this, mWmParams);
				break;
			case MotionEvent.ACTION_MOVE:
				LogUtil.E(TAG, "ACTION_MOVE");
				float moveX = event.getRawX();
				float moveY = event.getRawY();
				// Only treat it as a drag once the finger has moved past a small threshold
				if (Math.abs(mTouchStartX - moveX) > 50 || Math.abs(mTouchStartY - moveY) > 20) {
					LogUtil.E(TAG, "ACTION_MOVE2");
					mDragging = true;
					
					// Centers the window on the finger; for example, a finger at x = 300 over a
					// 126 px wide image gives x = 237.
					mWmParams.x = x - (floatBallImg.getMeasuredWidth() / 2);
					mWmParams.y = y - (floatBallImg.getMeasuredHeight() / 2);
					mWindowManager.updateViewLayout(this, mWmParams);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				LogUtil.E(TAG, "ACTION_CANCEL");
				// Snaps to the nearer edge; for example, on a 1080 px screen x = 600 becomes 1080
				// and right-docked, while x = 400 becomes 0 and left-docked.
				if (mWmParams.x >= mScreenWidth / 2) {
					mWmParams.x = mScreenWidth;
					mIsRight = true;
				} else if (mWmParams.x < mScreenWidth / 2) {
					mIsRight = false;
					mWmParams.x = 0;
				}
		        floatBallImg.setImageBitmap(AResource.getBitmapByName("game_sdk_toolbar_icon"));
				// The snapped position is saved, so show and the next initParams can restore it.
				SPModel.setFloatViewPosition(mActivity, mWmParams.x, mWmParams.y);
		        mWindowManager.updateViewLayout(this, mWmParams);
				mTouchStartY = 0;
				mTouchStartX = 0;
				// Any touch cancelled the pending task at the top of this method, so the collapse
				// countdown starts again from release.
				timerForHide();
				break;
			}
		}
		// Returning false lets the image handle the event itself, so its click listener still
		// receives the tap.
		return false;
	}

	@SuppressLint("NewApi")
	public void removeFloatView() {
		try {
			// The call is wrapped because removeView throws if this view is not attached to the
			// WindowManager.
			mWindowManager.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void removeTimerTask(){
		if(mTimerTask !=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	private void removeTimer(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@SuppressLint("NewApi")
	public void hide() {
		Log.e(TAG, "hide!!!!!!");
		setVisibility(GONE);
		// Collapsing is done through the handler, the same path the timer uses.
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLER_TYPE_HIDE_LOGO;
		mHandler.sendMessage(msg);
	}
	
	@SuppressLint("NewApi")
	public void show() {
		Log.e(TAG, "show!!!! isFloatShow:" + SPModel.isFloatShow(mActivity));
		// Does nothing if the button is already visible or if the saved flag in SPModel turns the
		// button off.
		if (getVisibility() != VISIBLE && SPModel.isFloatShow(mActivity)) {
			setVisibility(VISIBLE);
			int[] positon = SPModel.getFloatViewPosition(mActivity);

			if (positon != null) {
				mWmParams.x = positon[0];
				mWmParams.y = positon[1];
			}
			// The edge is worked out again from the restored x, so the next collapse uses the
			// matching icon.
			mIsRight = mWmParams.x >= mScreenWidth / 2;
			removeTimerTask();
			timerForHide();
		}
	}
	
	public void showMainDialog(final Activity activity, FragmentManager fragmentManager) {

        // This dialog is separate from the button's own dialog, and closing it finishes the
        // activity that was passed in.
        FloatViewMainDialog mainDialog = new FloatViewMainDialog(activity);
        mainDialog.setOnDismissListener(new FloatViewMainDialog.OnDismissListener() {

			@Override
			public void onDismiss() {
				LogUtil.E(TAG,"onDismiss!!!");
				activity.finish();
			}
		});
        mainDialog.showDialog(fragmentManager);
    }
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case HANDLER_TYPE_HIDE_LOGO:
                	removeTimerTask();
    				// Collapses the image to 21 x 42 dp, half the normal width, with the icon that
    				// faces the docked edge.
    				setFloatIvParam(Utils.dip2px(mActivity, FLOAT_WIDTH_SIDE), Utils.dip2px(mActivity, FLOAT_HEIGHT_SIDE));
                	mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                	if(mIsRight){
                		floatBallImg.setImageBitmap(AResource.getBitmapByName("game_sdk_toolbar_icon_right"));
                	} else {
                		floatBallImg.setImageBitmap(AResource.getBitmapByName("game_sdk_toolbar_icon_left"));
                	}
                    break;
            }
        };
    };
	
	private void timerForHide(){
		// Timer runs tasks on its own thread, so the task only sends a message and leaves the view
		// change to mHandler.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
		    	msg.what = HANDLER_TYPE_HIDE_LOGO;
		    	mHandler.sendMessage(msg);
			}
		};
		// First collapse after 3 s, then repeated every 10 s. initParams creates mTimer; once
		// destroy has cleared it, nothing is scheduled.
		if (mTimer != null) {
			mTimer.schedule(mTimerTask, 3000, 10000);
		}
	}

	public void destroy(){
		// hide queues a collapse message, and the view is then removed; removeMessages afterwards
		// drops that message so it does not call updateViewLayout on the detached view.
		hide();
		removeFloatView();
		removeTimerTask();
		removeTimer();
        try{
            mHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        }catch(Exception e){
            LogUtil.E(TAG,"destroy"+e.toString());
        }
    }
	
	private void setFloatIvParam(int width, int height){
		// Without an image there are no layout params to change, so nothing is done.
		if(floatBallImg != null){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			floatBallImg.setLayoutParams(lp);
		}
	}
	
	public boolean isAddFloatView(){
		return mIsAdd;
	}
	
}
