/*
 * Abstract base activity that provides a shared title bar (left text, center title or custom view,
 * right text), a touch-blocking progress overlay and routes to the login screen. prev sets the
 * window to no title and user landscape and caches the application. Subclasses then call init with
 * their layout, which looks up the title-bar and overlay views. Every title and progress helper
 * uses those fields, so init must run first and the layout must contain the ids it searches for.
 * SafeHandler lets subclasses receive Handler messages without the handler keeping the activity
 * reachable.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.R;

import com.mykidedu.android.common.application.MainerApplication;
import com.mykidedu.android.common.ui.listener.ViewRenderHandlerListener;

import java.lang.ref.WeakReference;

public abstract class UBaseActivity extends UViewRenderActivity {
    
    /**
     * Holds the activity only weakly and drops a message once that activity has been garbage
     * collected. The listener is held strongly and gets every message while the activity is still
     * reachable.
     */
    public static class SafeHandler extends Handler {
        private final WeakReference<Activity>       _activity_;
        private final ViewRenderHandlerListener     _listener_;
        
        public SafeHandler(Activity activity, ViewRenderHandlerListener listener) {
            _activity_ = new WeakReference<Activity>(activity);
            _listener_ = listener;
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (_activity_.get() != null) {
                _listener_.handleMessage(msg);
            }
        }
    }

    protected MainerApplication             mapp;
    protected RelativeLayout                layout;
    protected FrameLayout                   titleContainer;
    protected TextView                      titleTxt;
    protected TextView                      leftTxt;
    protected TextView                      rightTxt;
    private View                            mProcStatus;
    
    @Override
    public void prev(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        // The cast assumes the app's Application class is a MainerApplication; otherwise it throws
        // ClassCastException.
        mapp = (MainerApplication) getApplication();
        initSystemBar(R.color.public_style_color);
    }
    
    protected void init(int resid) {
        // A value of 0 or less skips setContentView, so a subclass that has already set its
        // content can still call init for the lookups.
        if(resid > 0){
            setContentView(resid);
        }
        
        // findViewById returns null for any id missing from the layout, and the setters below use
        // these fields without null checks.
        mProcStatus = findViewById(R.id.layout_processing_status);
        layout = (RelativeLayout) findViewById(R.id.layout_main_title_bar);
        titleContainer = (FrameLayout) findViewById(R.id.container_title);
        titleTxt = (TextView) findViewById(R.id.label_tv_title);
        leftTxt = (TextView) findViewById(R.id.main_title_bar_left_txt);
        rightTxt = (TextView) findViewById(R.id.main_title_bar_right_txt);
    }
    
    protected void hideTitleBar() {
        // INVISIBLE keeps the bar's space in the layout, unlike showTitleBar(false), which uses
        // GONE.
        layout.setVisibility(View.INVISIBLE);
    }
    
    protected void showTitleBar(final boolean show) {
        // isShown also needs every ancestor visible and the view attached. So showTitleBar(false)
        // before attachment leaves the bar as it is, while showTitleBar(true) still sets it
        // VISIBLE.
        if (show && !layout.isShown()) {
            layout.setVisibility(View.VISIBLE);
        }
        if (!show && layout.isShown()) {
            layout.setVisibility(View.GONE);
        }
    }
    
    // 显示进度层时拦截所有触摸事件
    protected void showProgress(final boolean show) {
        if (show) {
            // Returning true consumes every touch on the overlay, so views beneath it get none.
            // Each call replaces the previous listener with a new one.
            mProcStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mProcStatus.setVisibility(View.VISIBLE);
        } else {
            // A GONE view receives no touches, so the leftover listener has no effect.
            mProcStatus.setVisibility(View.GONE);
        }
    }
    
    // 设置背景颜色
    protected void setBackgroundColor(int color) {
        layout.setBackgroundColor(color);
    }
    
    // 设置背景图
    protected void setBackgroundResource(int resid) {
        layout.setBackgroundResource(resid);
    }
    
    public String getCenterTitle() {
        return titleTxt.getText().toString();
    }
    
    protected void setCenterTitle(final String title) {
        showTitleBar(true);
        // The center text and the custom container exclude each other: this hides the container,
        // and setCenterView hides the text.
        titleContainer.setVisibility(View.GONE);
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
    }
    
    protected void setCenterTitle(final int resid) {
        setCenterTitle(getResources().getString(resid));
    }
    
    protected void setCenterView(View view) {
        showTitleBar(true);
        titleTxt.setVisibility(View.GONE);
        titleContainer.removeAllViews();
        titleContainer.addView(view);
        titleContainer.setVisibility(View.VISIBLE);
    }
    
    protected void showLeft(final boolean show) {
        if (show && !leftTxt.isShown()) {
            leftTxt.setVisibility(View.VISIBLE);
        }
        if (!show && leftTxt.isShown()) {
            leftTxt.setVisibility(View.GONE);
        }
    }
    
    protected void showRight(final boolean show) {
        if (show && !rightTxt.isShown()) {
            rightTxt.setVisibility(View.VISIBLE);
        }
        if (!show && rightTxt.isShown()) {
            rightTxt.setVisibility(View.GONE);
        }
    }
    
    protected void setLeftTitle(final String title) {
        setLeftTitle(title, null);
    }
    
    protected void setLeftTitle(final String title, final View.OnClickListener listener) {
        showTitleBar(true);
        leftTxt.setText(title);
        leftTxt.setVisibility(View.VISIBLE);
        // A null listener removes any click handler set earlier.
        leftTxt.setOnClickListener(listener);
    }
    
    protected void setLeftImage(final int resid) {
        setLeftImage(resid, null);
    }
    
    protected void setLeftImage(final int resid, final View.OnClickListener listener) {
        showTitleBar(true);
        Drawable leftimg = getResources().getDrawable(resid);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would have zero size. Any left text already
        // set stays beside the icon.
        leftimg.setBounds(0, 0, leftimg.getMinimumWidth(), leftimg.getMinimumHeight());
        leftTxt.setCompoundDrawables(leftimg, null, null, null);
        leftTxt.setVisibility(View.VISIBLE);
        leftTxt.setOnClickListener(listener);
    }
    
    protected void setRightTitle(final String title, final View.OnClickListener listener) {
        showTitleBar(true);
        rightTxt.setCompoundDrawables(null, null, null, null);
        rightTxt.setText(title);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(listener);
    }
    
    protected void setRightImage(final int resid, final View.OnClickListener listener) {
        showTitleBar(true);
        // Text is cleared so only the icon shows; setRightTitle does the reverse and clears the
        // drawables.
        rightTxt.setText("");
        Drawable rightimg = getResources().getDrawable(resid);
        rightimg.setBounds(0, 0, rightimg.getMinimumWidth(), rightimg.getMinimumHeight());
        rightTxt.setCompoundDrawables(null, null, rightimg, null);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(listener);
    }
    
    protected void tokenInvalid() {
        Intent i = new Intent(this, UserLogonActivity.class);
        // SINGLE_TOP reuses the login activity if it is already on top, instead of stacking a
        // second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }
    
    protected void toLogin(final boolean ismain) {
        Intent i = new Intent(this, UserLogonActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Same as tokenInvalid, except that the ismain flag is passed to the login screen.
        i.putExtra("ismain", ismain);
        startActivity(i);
    }
}
