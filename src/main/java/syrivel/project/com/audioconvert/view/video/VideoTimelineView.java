/*
 * Draws a horizontal trim strip with a shaded selection and two handles, and turns finger drags
 * into new handle positions. Positions are kept as fractions of the strip between the left and
 * right padding, and both drawing and touch handling convert them to and from pixels through
 * progressToX and xToProgress. A touch-down picks which handle to move. Each move then clamps that
 * handle so left never passes right, redraws, and reports the selection in ms by scaling the
 * fractions by the length read in setVideoPath. Until setVideoPath runs the length is 0, so every
 * reported time is 0.
 */
package syrivel.project.com.audioconvert.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import syrivel.project.com.audioconvert.utils.MediaUtils;

/**
 * The trim strip under the video: a left and a right handle over the video's length. Progress
 * values are fractions (0..1) of the length, mapped linearly from x between the padding.
 */
public class VideoTimelineView extends View {

    public interface OnProgressChangeListener {
        /** Called while a handle is dragged, with the selection's start and end in ms. */
        void onProgressChanged(boolean isLeftHandle, long startMs, long endMs);
    }

    private static final int STRIP_COLOR = Color.DKGRAY;
    private static final int SELECTION_COLOR = Color.GRAY;
    private static final int HANDLE_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle width in pixels: 12 dp scaled by screen density, e.g. 36 px at density 3. It also
     * sets the height that onMeasure asks for.
     */
    private final float handleWidth;

    private long videoLength;
    /**
     * Kept by onTouchEvent as 0 <= leftProgress <= rightProgress <= 1.
     */
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so later moves drive the same handle even
     * when the finger crosses the other one.
     */
    private boolean draggingLeft;
    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Selects the whole length again without calling the listener.
     */
    public void reset() {
        leftProgress = 0f;
        rightProgress = 1f;
        invalidate();
    }

    /** Reads the video's length; 0 when it cannot be read. */
    public void setVideoPath(String path) {
        videoLength = MediaUtils.getDurationMs(path);
        invalidate();
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private float stripLeft() {
        return getPaddingLeft();
    }

    private float stripRight() {
        return getWidth() - getPaddingRight();
    }

    private float progressToX(float progress) {
        // Linear map. With padding 10 on both sides of a 210 px view the strip is 190 px wide, so
        // progress 0.5 lands at x = 10 + 95 = 105.
        return stripLeft() + progress * (stripRight() - stripLeft());
    }

    private float xToProgress(float x) {
        float width = stripRight() - stripLeft();
        // Before layout, or when padding fills the view, the width is 0 or less; returning 0
        // avoids dividing by it.
        if (width <= 0) {
            return 0f;
        }
        // Clamping pins touches beyond the strip to an end. With the strip above, x = 300 gives
        // (300 - 10) / 190 ≈ 1.53, which becomes 1.
        return Math.max(0f, Math.min(1f, (x - stripLeft()) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four handle widths plus vertical padding. resolveSize lets an exact or at-most
        // height from the parent override this, and getDefaultSize takes the width from the
        // parent's spec.
        int height = (int) (4 * handleWidth) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float leftX = progressToX(leftProgress);
        float rightX = progressToX(rightProgress);

        // Drawn back to front: full strip, then the selection over it, then the handles. One Paint
        // is reused by setting its color before each shape.
        paint.setColor(STRIP_COLOR);
        canvas.drawRect(stripLeft(), top, stripRight(), bottom, paint);
        paint.setColor(SELECTION_COLOR);
        canvas.drawRect(leftX, top, rightX, bottom, paint);
        // Handles sit inside the selection so neither is cut off at the strip's ends.
        paint.setColor(HANDLE_COLOR);
        canvas.drawRect(leftX, top, leftX + handleWidth, bottom, paint);
        // When the ends are closer than two handle widths the handles overlap, and this right one
        // is drawn over the left.
        canvas.drawRect(rightX - handleWidth, top, rightX, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle wins. If the handles are apart and the touch is exactly
                // midway, the first test fails and the right handle is picked. Example: leftX 100,
                // rightX 300, touch at 190 gives 90 < 110, so the left handle moves.
                float leftX = progressToX(leftProgress);
                float rightX = progressToX(rightProgress);
                // On overlapping handles the side of the touch decides.
                draggingLeft = Math.abs(x - leftX) < Math.abs(x - rightX) || (leftX == rightX && x < leftX);
                // Returning true claims the gesture, so the MOVE and UP events that follow are
                // delivered here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float progress = xToProgress(x);
                if (draggingLeft) {
                    // Clamping to the other handle keeps left <= right. A drag past it stops both
                    // at the same point instead of swapping them.
                    leftProgress = Math.min(progress, rightProgress);
                } else {
                    rightProgress = Math.max(progress, leftProgress);
                }
                invalidate();
                // Times are the fractions times the length, rounded. With a 10000 ms video and
                // left at 0.3, startMs is 3000. The listener is called on every move, even when
                // nothing changed.
                if (listener != null) {
                    listener.onProgressChanged(draggingLeft,
                            Math.round(leftProgress * videoLength), Math.round(rightProgress * videoLength));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // UP only consumes the event; draggingLeft keeps its value until the next DOWN.
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, go to View's default handling.
                return super.onTouchEvent(event);
        }
    }
}
