/*
 * Fragment-activity counterpart of the title-bar base, with the same init lookup, title,
 * left/right and progress helpers. It differs in three ways. prev only removes the title feature
 * and does not fix the orientation. initSystemBar is applied inside init, so only screens that
 * call init get it. setCenterTitle does not touch the title container, since this class has no
 * custom center view setter. tokenInvalid is empty, so token failures cause no navigation unless a
 * subclass overrides it.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.R;

public abstract class UBaseFragemtActivity extends UViewRenderFragmentActivity {
    protected RelativeLayout                layout;
    protected FrameLayout                   titleContainer;
    protected TextView                      titleTxt;
    protected TextView                      leftTxt;
    protected TextView                      rightTxt;
    private View                            mProcStatus;

    @Override
    public void prev(Bundle savedInstanceState) {
        // Must run before any setContentView, including the one inside init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void init(int resid) {
        // Non-positive ids skip setContentView, but the view lookups below still run.
        if(resid > 0){
            setContentView(resid);
        }

        mProcStatus = findViewById(R.id.layout_processing_status);
        layout = (RelativeLayout) findViewById(R.id.layout_main_title_bar);
        titleContainer = (FrameLayout) findViewById(R.id.container_title);
        titleTxt = (TextView) findViewById(R.id.label_tv_title);
        leftTxt = (TextView) findViewById(R.id.main_title_bar_left_txt);
        rightTxt = (TextView) findViewById(R.id.main_title_bar_right_txt);
        // System bar styling happens here, after the view lookups, rather than in prev.
        initSystemBar(R.color.public_style_color);
    }

    protected void hideTitleBar() {
        // INVISIBLE keeps the bar's space, while showTitleBar(false) uses GONE and frees it.
        layout.setVisibility(View.INVISIBLE);
    }

    protected void showTitleBar(final boolean show) {
        // isShown needs the view and all its ancestors visible and attached, so hiding before
        // attachment does nothing.
        if (show && !layout.isShown()) {
            layout.setVisibility(View.VISIBLE);
        }
        if (!show && layout.isShown()) {
            layout.setVisibility(View.GONE);
        }
    }

    protected void showProgress(final boolean show) {
        if (show) {
            // Consumes every touch while the overlay is shown, which blocks the screen beneath it.
            mProcStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mProcStatus.setVisibility(View.VISIBLE);
        } else {
            mProcStatus.setVisibility(View.GONE);
        }
    }


    public String getCenterTitle() {
        return titleTxt.getText().toString();
    }

    protected void setCenterTitle(final String title) {
        showTitleBar(true);
        // Unlike the activity base, this leaves any view in titleContainer visible alongside the
        // text.
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
    }

    protected void setCenterTitle(final int resid) {
        setCenterTitle(getResources().getString(resid));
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
        leftTxt.setOnClickListener(listener);
    }

    protected void setLeftImage(final int resid) {
        setLeftImage(resid, null);
    }

    protected void setLeftImage(final int resid, final View.OnClickListener listener) {
        showTitleBar(true);
        Drawable leftimg = getResources().getDrawable(resid);
        // Bounds must be set because setCompoundDrawables uses them as given; any existing left
        // text stays.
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
        // Text is cleared so only the icon shows; setRightTitle clears the drawables instead.
        rightTxt.setText("");
        Drawable rightimg = getResources().getDrawable(resid);
        rightimg.setBounds(0, 0, rightimg.getMinimumWidth(), rightimg.getMinimumHeight());
        rightTxt.setCompoundDrawables(null, null, rightimg, null);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(listener);
    }

    /**
     * Does nothing here, whereas the activity base opens the login screen.
     */
    protected void tokenInvalid() {

    }
}
