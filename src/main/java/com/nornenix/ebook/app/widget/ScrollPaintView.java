/*
 * Runs an auto-scrolling page overlay in one of two modes read from UserSettings. Mode 0 shrinks a
 * bottom-anchored content layout to zero height while its image stays fixed on screen; any other
 * mode grows rollAroundView's width up to the screen width. Each run lasts the share of the
 * speed-derived duration that matches the distance left, and a CountDownTimer of the same length
 * reports completion. A drag pauses the run, moves the edge by hand and restarts it on release,
 * while a tap is only reported. Child views are looked up in onFinishInflate, so the view must
 * come from XML.
 */
package com.nornenix.ebook.app.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.book.UserSettings;

public class ScrollPaintView extends RelativeLayout {
    private ObjectAnimator animator;
    private RelativeLayout.LayoutParams contentLayoutParams;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private RelativeLayout.LayoutParams rollAroundLayoutParams;
    private int screenWidth;
    private int screenHeight;
    private int downY;
    private int lastY;
    /**
     * Screen width over height, e.g. 1080/1920 = 0.5625; converts vertical finger travel into
     * width in the horizontal mode.
     */
    private float aspectRatio;
    private int width;
    private int height;
    /**
     * Start height of the last vertical run; 0 means no run has started since construction or
     * resetScroll.
     */
    private int animHeight;
    private RelativeLayout contentLayout;
    private View rollAroundView;
    private int scrollMode;
    private ImageView contentImage;
    private CountDownTimer timer;
    private int scrollDuration = 30 * 1000;
    private int anchorY;
    private ScrollCompleteListener completeListener;
    private int touchSlop;
    /**
     * Set by setScroll when a height is clamped at the screen height or at 0; while either flag is
     * set, vertical moves are ignored until the finger lifts.
     */
    private boolean mScrollFull;
    private boolean mScrollZero;

    private int savedWidth;
    private int savedHeight;

    public ScrollPaintView(Context context) {
        this(context, null);
    }

    public ScrollPaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollState();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinishInflate() {
        // Views and their layout params are fetched once here; setScroll and setWidth later mutate
        // these same params objects.
        rollAroundView = findViewById(R.id.roll_around_view);
        rollAroundLayoutParams = (RelativeLayout.LayoutParams) rollAroundView.getLayoutParams();

        contentLayout = (RelativeLayout) findViewById(R.id.roll_content_layout);
        contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentImage = (ImageView) findViewById(R.id.roll_content_view);

        imageLayoutParams = (RelativeLayout.LayoutParams) contentImage.getLayoutParams();
        contentImage.setLayoutParams(imageLayoutParams);
    }


    /**
     * 初始化滚动状态
     */
    private void initScrollState() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        DisplayMetrics metrics = getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        aspectRatio = (screenWidth * 1F) / (screenHeight * 1F);
        setScrollSpeed(UserSettings.getInstance().getScrollSpeed());
    }

    public void onOrientationChanged(){
        DisplayMetrics metrics = getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        aspectRatio = (screenWidth * 1F) / (screenHeight * 1F);
        setScrollSpeed(UserSettings.getInstance().getScrollSpeed());
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }


    /**
     * 设置背景图片
     */
    public void setImage(Bitmap background) {
        if (background != null) {
            // The bitmap's height replaces the display height as the vertical range, so setScroll
            // clamps to it and sizes the image by it; a null bitmap changes nothing.
            screenHeight = background.getHeight();
            if (contentImage != null) {
                contentImage.setImageBitmap(background);
            }
        }
    }

    /**
     * 滚动速度
     */
    public void setScrollSpeed(int scrollSpeed) {
        // Speeds 1 to 12 map linearly to (65 - 5 × speed) seconds: speed 1 gives 60 s, 7 gives 30
        // s and 12 gives 5 s; other values keep the previous duration.
        switch (scrollSpeed) {
            case 1:
                scrollDuration = 60 * 1000;
                break;
            case 2:
                scrollDuration = 55 * 1000;
                break;
            case 3:
                scrollDuration = 50 * 1000;
                break;
            case 4:
                scrollDuration = 45 * 1000;
                break;
            case 5:
                scrollDuration = 40 * 1000;
                break;
            case 6:
                scrollDuration = 35 * 1000;
                break;
            case 7:
                scrollDuration = 30 * 1000;
                break;
            case 8:
                scrollDuration = 25 * 1000;
                break;
            case 9:
                scrollDuration = 20 * 1000;
                break;
            case 10:
                scrollDuration = 15 * 1000;
                break;
            case 11:
                scrollDuration = 10 * 1000;
                break;
            case 12:
                scrollDuration = 5 * 1000;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestDisallowInterceptTouchEvent(true);
                // Zeroed per gesture, so ACTION_UP commits only the dimension this gesture moved.
                height = 0;
                width = 0;
                anchorY = 0;
                // Before the first vertical run the content counts as full height, so drags start
                // from the whole screen.
                if (animHeight == 0) {
                    savedHeight = screenHeight;
                }
                downY = currentY;
                lastY = currentY;
                // Touching pauses the current run; the update listeners have already stored its
                // last position.
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollMode == 0) {
                    if (mScrollFull || mScrollZero) {
                        break;
                    }

                    lastY = currentY;
                    if (anchorY != 0) {
                        lastY = anchorY;
                    }

                    if (lastY > downY) {
                        /*　手指下滑 */
                        if (mScrollZero) {
                            anchorY = lastY;
                        }
                        // Dragging down shrinks the content by the distance moved, e.g.
                        // savedHeight 1000 and a 300 px drag give 700. The floor of 1 keeps the
                        // commit check on ACTION_UP from reading 0.
                        height = savedHeight - Math.abs(lastY - downY);
                        if (height <= 1) {
                            height = 1;
                        }
                        setScroll(height);
                    } else {
                        /*　手指上划 */
                        if (mScrollFull) {
                            anchorY = lastY;
                        }
                        // Dragging up grows it by the same amount; setScroll caps it at the screen
                        // height and sets mScrollFull, which freezes further moves in this
                        // gesture.
                        height = savedHeight + Math.abs(lastY - downY);
                        setScroll(height);
                    }
                } else {
                    lastY = currentY;
                    if (lastY > downY) {
                        // Horizontal mode scales vertical travel by aspectRatio: a 200 px drag
                        // down at 0.5625 widens by 112 px and a drag up narrows; the width is
                        // clamped only on release.
                        width = savedWidth + (int) ((lastY - downY) * aspectRatio);
                        setWidth(width);
                    } else {
                        width = savedWidth - (int) ((downY - lastY) * aspectRatio);
                        setWidth(width);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // 松掌时更改拦截事件
                requestDisallowInterceptTouchEvent(false);
                // Movement within the touch slop counts as a tap: the listener gets true and the
                // run stays paused until startScroll is called again.
                if (Math.abs(lastY - downY) > touchSlop) {

                    // Dragged values are clamped to [0, screenHeight] and [0, screenWidth] before
                    // they become the new start positions.
                    if (height != 0) {
                        savedHeight = height;
                        if (savedHeight > screenHeight){
                            savedHeight = screenHeight;
                        }else if (savedHeight < 0) {
                            savedHeight = 0;
                        }
                    }
                    if (width != 0) {
                        if (width < 0){
                            width = 0;
                        } else if (width > screenWidth) {
                            width = screenWidth;
                        }
                        savedWidth = width;
                    }
                    if (null != completeListener) {
                        completeListener.onTapOrDrag(false);
                    }
                    startScroll();
                } else {
                    //单击
                    if (null != completeListener) {
                        completeListener.onTapOrDrag(true);
                    }
                }
                mScrollFull = false;
                mScrollZero = false;
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        // The mode is reread on every start, so a settings change applies from the next run; the
        // two views swap visibility to match.
        scrollMode = UserSettings.getInstance().getScrollMode();
        if (scrollMode == 0) {
            contentLayout.setVisibility(VISIBLE);
            rollAroundView.setVisibility(GONE);
            startHeightAnimation();
        } else {
            contentLayout.setVisibility(GONE);
            rollAroundView.setVisibility(VISIBLE);
            startWidthAnimation();
        }
    }

    /**
     * 开始左右滚动动画
     */
    private void startWidthAnimation() {
        long duration = scrollDuration;
        if (savedWidth != 0) {
            // Only the remaining width is timed: 30 s, screen width 1080 and savedWidth 540 give
            // 15 s; a full width gives 0.
            duration = (long) scrollDuration * (screenWidth - savedWidth) / screenWidth;
        }
        animator = ObjectAnimator.ofInt(this, "width", savedWidth, screenWidth);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // Applies each value to the layout and stores it in savedWidth, which lets stopScroll
        // pause at the exact width.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setWidth(value);
                savedWidth = value;
            }
        });
        // 滚动结束进行的操作
        timer = new CountDownTimer(duration, duration) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (null != completeListener) {
                    completeListener.onComplete();
                }
            }
        };
        timer.start();
    }

    private void setWidth(int currentScrollWidth) {
        rollAroundLayoutParams.width = currentScrollWidth;
        rollAroundView.setLayoutParams(rollAroundLayoutParams);
    }

    /**
     * 开始垂直滚动
     */
    private void startHeightAnimation() {
        // The first run starts from full screen height; later runs start from wherever the last
        // run or drag left savedHeight.
        if (animHeight == 0) {
            animHeight = screenHeight;
        } else {
            animHeight = savedHeight;
        }

        long duration = scrollDuration;
        // Duration scales with the height left: 30 s with 960 of 1920 gives 15 s. When savedHeight
        // is 0 the run goes from 0 to 0 over the full duration, and the next start counts as a
        // first run.
        if (animHeight != 0) {
            // 滚动持续时间
            duration = (long) scrollDuration * animHeight / screenHeight;
        }

        // 动画
        animator = ObjectAnimator.ofInt(this, "height", animHeight, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setScroll(value);
                savedHeight = value;
            }
        });

        // 滚动结束进行的操作
        timer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (null != completeListener) {
                    completeListener.onComplete();
                }
            }
        };
        timer.start();
    }

    /**
     * 设置滚动
     */
    private void setScroll(int currentScrollHeight) {
        // Out-of-range heights are clamped and flagged, which is how onTouchEvent learns that a
        // drag has hit an end.
        if (currentScrollHeight > screenHeight){
            currentScrollHeight = screenHeight;
            mScrollFull = true;
        } else if (currentScrollHeight < 0) {
            currentScrollHeight = 0;
            mScrollZero = true;
        }
        contentLayoutParams.height = currentScrollHeight;
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(contentLayoutParams);

        // 显示动画背景
        imageLayoutParams.height = screenHeight;
        imageLayoutParams.topMargin = currentScrollHeight - screenHeight;
        contentImage.setLayoutParams(imageLayoutParams);
    }

    /**
     * 取消动画
     */
    public void stopScroll() {
        if (null != timer) {
            timer.cancel();
        }
        if (null != animator) {
            animator.cancel();
        }
    }

    // 重置滚动
    public void resetScroll() {
        // animHeight 0 makes the next vertical run start from full height; the content is shown
        // whole and the horizontal view collapses to width 0.
        animHeight = 0;
        savedHeight = 0;
        setScroll(screenHeight);

        savedWidth = 0;
        rollAroundLayoutParams.width = 0;
        rollAroundView.setLayoutParams(rollAroundLayoutParams);
    }

    public interface ScrollCompleteListener {
        void onComplete();
        void onTapOrDrag(boolean handled);
    }

    public void setScrollPaintCompleteListener(final ScrollCompleteListener completeListener) {
        // A null listener is ignored, so a registered listener cannot be cleared this way.
        if (completeListener != null) {
            this.completeListener = completeListener;
        }
    }

}
