/*
 * Draws a circle over a captured bitmap and offers a ValueAnimator factory that sweeps a float
 * from 0 to the touch radius. It consumes every touch, so views beneath receive none while it is
 * shown.
 */
package com.nornenix.ebook.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Only a Context constructor exists, so the view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class RippleAnimation extends View {


  private Paint paint;
  private Bitmap backgroundBitmap;
  private int touchRadius;
  private int radius;
  private float centerX;
  private float centerY;
  private long duration;

  private ValueAnimator.AnimatorUpdateListener updateListener;
  private Animator.AnimatorListener animatorListener;
  private LinearInterpolator interpolator;

  public RippleAnimation(Context context) {
    super(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Drawing into an offscreen layer limits any transfer mode on the paint to the bitmap and
    // circle, instead of mixing with the content behind the view.
    int result = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
    canvas.drawBitmap(backgroundBitmap, 0, 0, null);
    canvas.drawCircle(centerX, centerY, radius, paint);
    canvas.restoreToCount(result);
  }

  private ValueAnimator getAnimator() {
    ValueAnimator animator = ValueAnimator.ofFloat(0, touchRadius).setDuration(duration);
    animator.setInterpolator(interpolator);
    animator.addUpdateListener(updateListener);
    animator.addListener(animatorListener);
    return animator;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
