/*
 * Draws a two-thumb range selector and turns touches into a selected sub-range. setRangeValues
 * sets the bounds and selects all of it, and the clamped setters keep absoluteMin ≤ selectedMin ≤
 * selectedMax ≤ absoluteMax. A touch down picks the nearer thumb, moves drag that thumb through
 * xToValue, and the listener hears of each changed move and of every release. valueToX and
 * xToValue share the same track ends, so what is drawn and what is touched agree.
 */
package syrivel.project.com.audioconvert.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting [selectedMin, selectedMax] inside [absoluteMin, absoluteMax]
 * (milliseconds). Values map linearly from x between the padding, inset by the thumb radius.
 */
public class RangeSeekBar extends View {

    /**
     * Called with values in the units given to setRangeValues; only touch handling fires it, never
     * the setters.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue);
    }

    private static final int TRACK_COLOR = Color.LTGRAY;
    private static final int SELECTED_COLOR = 0xFF2196F3;

    /**
     * One paint shared by every shape; onDraw sets its colour before each group of draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets both track ends by this much, so a thumb at either end still fits inside the
     * padding.
     */
    private final float thumbRadius;
    private final float trackHeight;

    private int absoluteMin = 0;
    private int absoluteMax = 100;
    private int selectedMin = 0;
    private int selectedMax = 100;
    /**
     * The thumb the current gesture drags, chosen at ACTION_DOWN and kept until the next down.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp turned into pixels: at density 2 the radius is 20 px and the track 8 px
        // high.
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
    }

    /** Sets the whole range and selects all of it. */
    public void setRangeValues(int min, int max) {
        absoluteMin = min;
        absoluteMax = max;
        selectedMin = min;
        selectedMax = max;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // Clamped to [absoluteMin, selectedMax], so the min thumb cannot pass the max one: with
        // range 0..100 and max 40, a value of 70 gives 40 and -5 gives 0.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        // The mirror of the min setter: clamped to [selectedMin, absoluteMax].
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return selectedMax;
    }

    public Integer getAbsoluteMaxValue() {
        return absoluteMax;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(int value) {
        int span = absoluteMax - absoluteMin;
        // A span of zero or less would divide by zero, so every value is then drawn at the left
        // end.
        float fraction = span <= 0 ? 0f : (float) (value - absoluteMin) / span;
        // Example: range 0..1000 on a track from 20 to 220 px, value 250 gives fraction 0.25 and x
        // = 70.
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    private int xToValue(float x) {
        float width = trackRight() - trackLeft();
        // Before layout, or when padding eats the width, there is no track to map onto.
        if (width <= 0) {
            return absoluteMin;
        }
        // The fraction is clamped so a finger past either end gives that bound; x = 70 on the
        // track above gives 0.25, rounded to 250.
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return absoluteMin + Math.round(fraction * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for one thumb diameter plus vertical padding; the width follows the measure
        // spec.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The vertical middle of the area inside the padding, where track and thumbs are centred.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);

        paint.setColor(TRACK_COLOR);
        // The whole track is drawn grey first, then the selected part and both thumbs in blue on
        // top of it.
        canvas.drawRect(trackLeft(), centerY - trackHeight / 2, trackRight(), centerY + trackHeight / 2, paint);
        paint.setColor(SELECTED_COLOR);
        canvas.drawRect(minX, centerY - trackHeight / 2, maxX, centerY + trackHeight / 2, paint);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float minX = valueToX(selectedMin);
                float maxX = valueToX(selectedMax);
                // On overlapping thumbs the side of the touch decides.
                draggingMin = Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX);
                // Consuming the down event is what makes the view receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a move that changes a value is reported, so small moves within one value
                // step fire nothing.
                if (moveThumb(x)) {
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Release always reports, even without a change, so the listener always gets the
                // final range.
                moveThumb(x);
                notifyListener();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the dragged thumb to x; returns whether its value changed. */
    private boolean moveThumb(float x) {
        int oldMin = selectedMin;
        int oldMax = selectedMax;
        if (draggingMin) {
            setSelectedMinValue(xToValue(x));
        } else {
            setSelectedMaxValue(xToValue(x));
        }
        return oldMin != selectedMin || oldMax != selectedMax;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
        }
    }
}
