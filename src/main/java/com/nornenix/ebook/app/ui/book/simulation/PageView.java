/*
 * Shows one pre-rendered page bitmap and turns finished touch gestures into page turns or a centre
 * click. The host supplies a ReadPageFactory and a PageTouchListener. A gesture either calls
 * onCenterClick, or runs turn, which asks the listener whether a turn is allowed and then calls
 * nextPage or prevPage on the factory. During a drag only dragX changes, so onDraw slides the same
 * bitmap sideways over the background colour.
 */
package com.nornenix.ebook.app.ui.book.simulation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nornenix.ebook.app.ui.book.ReadPageFactory;
import com.nornenix.ebook.app.ui.book.UserSettings;

/**
 * The page view of page mode 2: it shows the current page as a bitmap (drawn by the factory from
 * the pager below) and turns pages by touch. The page follows the finger while dragged; a drag
 * past the touch slop or a tap beside the centre turns, a tap in the centre reports onCenterClick.
 */
public class PageView extends View {

    public interface PageTouchListener {
        void onCenterClick();

        /** False stops the turn (menu open, page loading). */
        boolean canTurn();

        boolean hasPrev();

        boolean hasNext();

        void onCancelTurn();
    }

    private ReadPageFactory factory;
    private PageTouchListener listener;
    private Bitmap page;
    private int bgColor = 0xFFE8D8B7;
    /**
     * downX and downY are where the finger went down. dragX is the horizontal offset onDraw
     * applies, and it goes back to 0 when the gesture ends.
     */
    private float downX, downY, dragX;
    /**
     * The scaled touch slop in pixels; any movement within it counts as a tap.
     */
    private final int touchSlop;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageFactory(ReadPageFactory factory) {
        this.factory = factory;
    }

    public void setTouchListener(PageTouchListener listener) {
        this.listener = listener;
    }

    public void setPage(Bitmap page) {
        this.page = page;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    /** Draws the current page again, at the view's present size. */
    public void updateSize() {
        // Passes -1 to syncPageView; with no factory set, nothing is redrawn.
        if (factory != null) factory.syncPageView(-1);
    }

    /** Text colours change with the background, so the page is drawn again. */
    public void refreshBackground() {
        updateSize();
    }

    /** The old bitmap no longer fits; it is dropped until the page is drawn again. */
    public void onOrientationChanged() {
        setPage(null);
        updateSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        // Drawing the colour first clears the last frame and fills the strip the shifted bitmap
        // leaves uncovered.
        if (page != null) canvas.drawBitmap(page, dragX, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point: down at 500 and now at 380 gives
                // dragX -120, so the page is drawn 120 px to the left.
                dragX = event.getX() - downX;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX, x = event.getX(), y = event.getY();
                // The page snaps back before the gesture is judged; the turn itself is left to the
                // factory.
                dragX = 0;
                invalidate();
                // A horizontal move beyond the slop is a swipe. Otherwise, a still tap in the
                // centre zone (middle third across, middle three fifths down) is a centre click;
                // on a 1080x1920 view that means x in 360–720 and y in 384–1536.
                if (Math.abs(dx) > touchSlop) {
                    // A leftward swipe (dx < 0) goes to the next page, a rightward one to the
                    // previous page.
                    turn(dx < 0);
                } else if (Math.abs(y - downY) <= touchSlop && x > getWidth() / 3F && x < getWidth() * 2 / 3F
                        && y > getHeight() / 5F && y < getHeight() * 4 / 5F) {
                    if (listener != null) listener.onCenterClick();
                } else {
                    // Any other tap turns by side: the right half goes forward and the left half
                    // goes back, unless the fullscreen-click-next setting sends every side tap
                    // forward.
                    turn(x > getWidth() / 2F || UserSettings.getInstance().isFullscreenClickNext());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragX = 0;
                invalidate();
                // A cancelled gesture never reaches turn, so the listener is told directly.
                if (listener != null) listener.onCancelTurn();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void turn(boolean next) {
        // With no factory nothing turns. With no listener the turn goes ahead unchecked. Otherwise
        // canTurn and hasNext or hasPrev for the chosen direction must all be true, and a refusal
        // is reported through onCancelTurn.
        if (factory == null || listener != null && (!listener.canTurn() || !(next ? listener.hasNext() : listener.hasPrev()))) {
            if (listener != null) listener.onCancelTurn();
            return;
        }
        if (next) {
            factory.nextPage();
        } else {
            factory.prevPage();
        }
    }
}
