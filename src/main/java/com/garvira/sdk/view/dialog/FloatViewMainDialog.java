/*
 * Shows a full-screen, transparent menu panel with five tabbed fragments above a bottom tab bar,
 * plus a side column with two buttons that hide the floating view or go back to it. showDialog
 * adds the fragment and records in SPModel that the panel is open, and onDismiss clears that
 * record. onCreateView first builds the view tree with initPortrait or initLandscape, which fill
 * the shared fields dismissL, mainContent, tabBottomRadios, goHide and goBack. Only after that
 * does it attach click handlers and bind the fragment list to the tab bar. Each way of closing the
 * panel goes through onDismiss, which notifies the optional listener.
 */
package com.garvira.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.center.SensorLocator;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.common.MResource;
import com.garvira.sdk.common.SPModel;
import com.garvira.sdk.utils.LogUtil;
import com.garvira.sdk.utils.Utils;
import com.garvira.sdk.view.adapter.FragmentTabAdapter;
import com.garvira.sdk.view.fragment.FloatHomeFragment;
import com.garvira.sdk.view.fragment.FloatMessageFragment;
import com.garvira.sdk.view.fragment.FloatPackFragment;
import com.garvira.sdk.view.fragment.FloatServerFragment;
import com.garvira.sdk.view.fragment.FloatServiceFragment;
import com.garvira.sdk.view.widgets.DialogTabRadio;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FloatViewMainDialog extends DialogFragment {

    private static final String TAG = "FloatViewMainDialog";
    /**
     * Set only by the one-argument constructor; every other method reads it as the context for
     * views, preferences and SDK calls.
     */
    private Activity mActivity;
    private RadioGroup tabBottomRadios;
    /**
     * Holds the tab fragments in the same order as the radios in tabBottomRadios, index 0 being
     * the home fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private GameSDK gameSDK;
    /**
     * Optional; stays null unless setOnDismissListener is called, and onDismiss skips it in that
     * case.
     */
    private OnDismissListener mListener;
    private LinearLayout dismissL, mContentView;
    private TextView goHide, goBack;
    private FrameLayout mainContent;
    private LinearLayout lContentView;
    /**
     * Guards showDialog so this instance is added to a FragmentManager at most once.
     */
    private boolean isShow = false;

    // Used only by the framework when it rebuilds the activity.
    public FloatViewMainDialog() {
    }

    /**
     * The activity is needed before any lifecycle callback, because onCreate reads it to choose
     * the style and onCreateView builds every view with it.
     */
    public FloatViewMainDialog(Activity activity) {
        mActivity = activity;
        gameSDK = GameSDK.getInstance(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework without its constructor values: it closes.
        if (mActivity == null) {
            dismissAllowingStateLoss();
            return;
        }
        // The style resource is looked up by name at run time rather than through a generated R
        // constant.
        setStyle(STYLE_NORMAL, MResource.getIdByStyle(mActivity, "game_sdk_no_title_full"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is installed, and
        // onCreateView runs before that point, so the request is made here rather than later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContentView = new LinearLayout(mActivity);
        mContentView.setGravity(Gravity.CENTER_VERTICAL);
        mContentView.setOrientation(LinearLayout.HORIZONTAL);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The layout is chosen once per view creation from the activity's current orientation.
        // Both branches differ mainly in margins and nesting.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            initPortrait();
        } else {
            initLandscape();
        }

        // dismissL is the strip beside the main panel that holds the button column. A tap on its
        // empty area closes the panel and brings back the floating view. Taps on goHide and goBack
        // go to their own handlers.
        dismissL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                gameSDK.showFloatingView(mActivity);
            }
        });

        FloatHomeFragment homeFragment = new FloatHomeFragment(mActivity);
        // Logs out and closes the dialog. The null check covers a switch that arrives after the
        // dialog is already gone.
        homeFragment.setOnSwitchListener(new FloatHomeFragment.OnSwitchListener() {
            @Override
            public void onSwitch() {
                Log.e(TAG, "logout!!!");
                gameSDK.logout();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        // The five fragments are added in the same order as the five radios in the init methods,
        // so tab position n shows fragmentList entry n.
        fragmentList.add(homeFragment);
        fragmentList.add(new FloatServerFragment(mActivity));
        fragmentList.add(new FloatPackFragment(mActivity));
        fragmentList.add(new FloatMessageFragment(mActivity));
        fragmentList.add(new FloatServiceFragment(mActivity));
        // The container id comes from View.generateViewId in the init method, so the adapter can
        // address mainContent by id. The adapter instance is not kept in this class.
        new FragmentTabAdapter(this, fragmentList, mainContent.getId(), tabBottomRadios);

        goHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.E(TAG, "is_auto_hide:" + SPModel.isAutoHide(mActivity));
                // When auto-hide is off, the user must confirm in FloatViewHideDialog first. When
                // it is on, the panel hides the floating view at once.
                if (!SPModel.isAutoHide(mActivity)) {
                    final FloatViewHideDialog dialog = new FloatViewHideDialog(mActivity);
                    dialog.setOnSubmitListener(new FloatViewHideDialog.OnSubmitListener() {
                        @Override
                        public void OnSubmit(int code) {
                            // On SUBMIT, both dialogs close, the floating view is marked hidden
                            // and hidden, and SensorLocator is started with the activity. Any
                            // other code closes only the confirmation and leaves this panel open.
                            if (code == SUBMIT) {
                                dialog.dismiss();
                                dismiss();
                                SPModel.setFloatShow(mActivity, false);
                                gameSDK.hideFloatingView(mActivity);
                                SensorLocator.getInstance().setContext(mActivity).onCreate();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Same steps as the confirmed path, except that the panel is dismissed last.
                    SPModel.setFloatShow(mActivity, false);
                    gameSDK.hideFloatingView(mActivity);
                    SensorLocator.getInstance().setContext(mActivity).onCreate();
                    dismiss();
                }

            }
        });
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating view is shown again before the panel closes, so the user returns to
                // the floating view.
                gameSDK.showFloatingView(mActivity);
                dismiss();
            }
        });

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings that depend on the window are applied on each resume. Because the dialog is not
        // cancelable, back presses and outside touches do not close it, and only the handlers
        // above dismiss it.
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_DIM_BEHIND is set with a dim amount of 0, so nothing behind the panel is visibly
        // darkened. The transparent background leaves only the built views visible.
        params.dimAmount = 0f;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the shown flag is cleared and before the superclass tears the
        // fragment down.
        if (mListener != null) {
            mListener.onDismiss();
        }
        SPModel.setMainDialogShow(mActivity, false);
        super.onDismiss(dialog);
    }


    /**
     * Lays out a horizontal row: mainLayout takes the remaining width (width 0, weight 1), and
     * dismissL, sized to its content, follows on the right.
     */
    private void initLandscape() {
        lContentView = new LinearLayout(mActivity);
        lContentView.setGravity(Gravity.CENTER_VERTICAL);
        lContentView.setOrientation(LinearLayout.HORIZONTAL);
        lContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lContentView.setBackgroundResource(android.R.color.transparent);
        RelativeLayout mainLayout = new RelativeLayout(mActivity);
        lContentView.addView(mainLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mainContent = new FrameLayout(mActivity);
        mainContent.setId(View.generateViewId());
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 43dp bottom margin equals the height of the tab bar below, so the fragment container
        // ends where the tab bar begins.
        rlLP.bottomMargin = Utils.dip2px(mActivity, 43);
        mainLayout.addView(mainContent, rlLP);

        // In landscape the tab bar sits inside an extra wrap-content RelativeLayout rather than
        // directly in mainLayout.
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rlBottom = new RelativeLayout(mActivity);
        rlBottom.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 43));
        rlLP1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(rlBottom, rlLP1);
        mainLayout.addView(relativeLayout, relativeLP);

        tabBottomRadios = new RadioGroup(mActivity);
        tabBottomRadios.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP2.topMargin = Utils.dip2px(mActivity, 1);
        // Only the first radio gets true, which matches the home fragment at index 0 of
        // fragmentList.
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "首页", AResource.tabBottom1(), true));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "开服", AResource.tabBottom2(), false));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "礼包", AResource.tabBottom3(), false));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "消息", AResource.tabBottom4(), false));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "客服", AResource.tabBottom5(), false));
        rlBottom.addView(tabBottomRadios, rlLP2);

        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        rlBottom.addView(vLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f)));

        dismissL = new LinearLayout(mActivity);
        dismissL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lContentView.addView(dismissL);

        LinearLayout llHideBack = new LinearLayout(mActivity);
        llHideBack.setOrientation(LinearLayout.VERTICAL);
        // The column is 100.5dp tall: a 50dp hide button, a 0.5dp divider and a 50dp back button.
        // The 200dp right margin in landscape keeps it clear of the screen edge; portrait uses
        // 5dp.
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 50), Utils.dip2px(mActivity, 100.5f));
        llLP.rightMargin = Utils.dip2px(mActivity, 200);
        llLP.bottomMargin = Utils.dip2px(mActivity, 60);
        llLP.gravity = Gravity.BOTTOM;
        dismissL.addView(llHideBack, llLP);

        goHide = new TextView(mActivity);
        goHide.setBackground(AResource.shapeBgFloatBackTop(mActivity));
        goHide.setGravity(Gravity.CENTER);
        goHide.setPadding(Utils.dip2px(mActivity, 5), 0, Utils.dip2px(mActivity, 5), 0);
        goHide.setText("隐藏\n悬浮球");
        goHide.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goHide.setTextColor(Color.WHITE);
        goHide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50));
        llHideBack.addView(goHide, llLP1);

        View vHideLine = new View(mActivity);
        vHideLine.setBackgroundColor(Color.WHITE);
        llHideBack.addView(vHideLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f)));


        Drawable mDrawable = AResource.getDrawableByName("game_sdk_float_arrow");
        // setCompoundDrawables draws using the drawable's own bounds, so a 20dp square is set
        // first. Without bounds the arrow would not show.
        mDrawable.setBounds(0, 0, Utils.dip2px(mActivity, 20), Utils.dip2px(mActivity, 20));
        goBack = new TextView(mActivity);
        goBack.setBackground(AResource.shapeBgFloatBackBottom(mActivity));
        goBack.setGravity(Gravity.CENTER);
        goBack.setPadding(0, Utils.dip2px(mActivity, 7), 0, 0);
        goBack.setText("收起");
        goBack.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goBack.setTextColor(Color.WHITE);
        goBack.setCompoundDrawables(null, mDrawable, null, null);
        goBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50));
        llHideBack.addView(goBack, llLP2);
        // Called last, once the whole landscape tree is built, then attached under the root row
        // from onCreateView.
        mContentView.addView(lContentView);
    }

    /**
     * Same structure as initLandscape, except that the tab bar is added directly to mainLayout and
     * the button column has a 5dp right margin.
     */
    private void initPortrait() {
        lContentView = new LinearLayout(mActivity);
        lContentView.setGravity(Gravity.CENTER_VERTICAL);
        lContentView.setOrientation(LinearLayout.HORIZONTAL);
        lContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lContentView.setBackgroundResource(android.R.color.transparent);
        RelativeLayout mainLayout = new RelativeLayout(mActivity);
        lContentView.addView(mainLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        lContentView.setFocusable(false);
        mainContent = new FrameLayout(mActivity);
        mainContent.setId(View.generateViewId());
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlLP.bottomMargin = Utils.dip2px(mActivity, 43);
        mainLayout.addView(mainContent, rlLP);

        RelativeLayout rlBottom = new RelativeLayout(mActivity);
        rlBottom.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 43));
        rlLP1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(rlBottom, rlLP1);

        // The five radios share one horizontal group; the first is created with true to match the
        // home fragment.
        tabBottomRadios = new RadioGroup(mActivity);
        tabBottomRadios.setBackgroundColor(Color.WHITE);
        tabBottomRadios.setOrientation(LinearLayout.HORIZONTAL);
        tabBottomRadios.setWeightSum(5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        rlLP1.topMargin = Utils.dip2px(mActivity, 1);
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "首页", AResource.tabBottom1(), true));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "开服", AResource.tabBottom2(), false));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "礼包", AResource.tabBottom3(), false));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "消息", AResource.tabBottom4(), false));
        tabBottomRadios.addView(new DialogTabRadio(mActivity, "客服", AResource.tabBottom5(), false));
        rlBottom.addView(tabBottomRadios, layoutParams);

        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        rlBottom.addView(vLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f)));

        // Fills the dismissL field that onCreateView attaches the dismiss click handler to, so
        // this method must run before that handler is set.
        dismissL = new LinearLayout(mActivity);
        dismissL.setBackgroundColor(Color.TRANSPARENT);
        dismissL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lContentView.addView(dismissL);

        LinearLayout llHideBack = new LinearLayout(mActivity);
        llHideBack.setOrientation(LinearLayout.VERTICAL);
        // The column is 100.5dp tall, made of two 50dp buttons around a 0.5dp white divider.
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 50), Utils.dip2px(mActivity, 100.5f));
        llLP.rightMargin = Utils.dip2px(mActivity, 5);
        llLP.bottomMargin = Utils.dip2px(mActivity, 60);
        llLP.gravity = Gravity.BOTTOM;
        dismissL.addView(llHideBack, llLP);

        goHide = new TextView(mActivity);
        goHide.setBackground(AResource.shapeBgFloatBackTop(mActivity));
        goHide.setGravity(Gravity.CENTER);
        goHide.setPadding(Utils.dip2px(mActivity, 5), 0, Utils.dip2px(mActivity, 5), 0);
        goHide.setText("隐藏\n悬浮球");
        goHide.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goHide.setTextColor(Color.WHITE);
        goHide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50));
        llHideBack.addView(goHide, llLP1);

        View vHideLine = new View(mActivity);
        vHideLine.setBackgroundColor(Color.WHITE);
        llHideBack.addView(vHideLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f)));


        Drawable mDrawable = AResource.getDrawableByName("game_sdk_float_arrow");
        // Bounds are required before setCompoundDrawables, which uses them to place the 20dp arrow
        // above the label.
        mDrawable.setBounds(0, 0, Utils.dip2px(mActivity, 20), Utils.dip2px(mActivity, 20));
        goBack = new TextView(mActivity);
        goBack.setBackground(AResource.shapeBgFloatBackBottom(mActivity));
        goBack.setGravity(Gravity.CENTER);
        goBack.setPadding(0, Utils.dip2px(mActivity, 7), 0, 0);
        goBack.setText("收起");
        goBack.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goBack.setTextColor(Color.WHITE);
        goBack.setCompoundDrawables(null, mDrawable, null, null);
        goBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50));
        llHideBack.addView(goBack, llLP2);
        // Attaches the portrait tree to mContentView, the view that onCreateView returns.
        mContentView.addView(lContentView);
    }

    /**
     * Replaces any previous listener. Passing null turns the callback off, because onDismiss
     * checks for null.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }

    /**
     * Callback fired from onDismiss each time the dialog closes, whether through dismiss or
     * through getDialog().dismiss.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Adds this fragment through a transaction tagged with its toString value instead of calling
     * show(). commitAllowingStateLoss avoids an exception when the activity state has already been
     * saved. isShow is not cleared in this class, so later calls on the same instance add nothing.
     */
    public void showDialog(FragmentManager fm) {
        if (!isShow) {
            isShow = true;
            fm.beginTransaction().add(FloatViewMainDialog.this, this.toString()).commitAllowingStateLoss();
            // Marks the panel as open. onDismiss stores false again when it closes.
            SPModel.setMainDialogShow(mActivity, true);
        }

    }
}
