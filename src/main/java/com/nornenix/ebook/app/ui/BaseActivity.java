package com.nornenix.ebook.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.DialogTips;
import com.nornenix.ebook.app.widget.HeaderView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: registers with AppNavigator and EventBus (every EventMessage reaches
 * onEventCallback on the main thread), sets up the immersion bar, the title bar and its menu, and
 * closes the screen on a swipe from the left edge when isSwipeBackEnable allows it.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ImmersionBar mImmersionBar;
    private float swipeStartX = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppNavigator.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        AppNavigator.getInstance().removeActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        onEventCallback(message);
    }

    protected void onEventCallback(EventMessage message) {
    }

    /** The menu resource of the title bar; 0 for none. */
    protected int getToolBarMenuView() {
        return 0;
    }

    protected void onItemMenuSelected(MenuItem item) {
    }

    protected boolean isSwipeBackEnable() {
        return true;
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    protected void initTopBarOnlyTitle(int toolbarId, int titleRes) {
        initTopBarOnlyTitle(toolbarId, getString(titleRes));
    }

    /** Title bar with a back arrow and the menu of getToolBarMenuView. */
    protected void initTopBarOnlyTitle(int toolbarId, String title) {
        // the id names a widget.HeaderView (a Toolbar with a centred title, layout view_header_layout)
        HeaderView header = (HeaderView) findViewById(toolbarId);
        header.setTitile(title);
        setSupportActionBar(header.getToolbar());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (mImmersionBar != null) {
            mImmersionBar.titleBar(header).init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getToolBarMenuView() != 0) {
            getMenuInflater().inflate(getToolBarMenuView(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            onItemMenuSelected(item);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnable()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < DensityUtils.dp2px(20) ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                boolean swiped = ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3;
                swipeStartX = -1;
                if (swiped) {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Lets the content draw under a transparent status bar. */
    protected void setStatusTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Sizes a placeholder view to the status bar, for screens drawn under it. */
    protected void setTitleBar(View statusView) {
        if (statusView != null) {
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            lp.height = ImmersionBar.getStatusBarHeight(this);
            statusView.setLayoutParams(lp);
        }
    }

    protected void setWindowStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    protected void showTipDialog(Context context, String message, DialogTips.OnOkListener okListener) {
        showTipDialog(context, message, okListener, null, true);
    }

    protected void showTipDialog(Context context, String message, DialogTips.OnOkListener okListener, boolean showCancel) {
        showTipDialog(context, message, okListener, null, showCancel);
    }

    /** A tip with OK, and a cancel button when showCancel is set. */
    protected void showTipDialog(Context context, String message, DialogTips.OnOkListener okListener,
                                 DialogTips.OnCancelListener cancelListener, boolean showCancel) {
        DialogTips dialog = new DialogTips(context, message);
        dialog.setOkListener(okListener);
        if (showCancel) {
            dialog.setCancelListener(cancelListener);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
