/*
 * Zoom is driven by a ScaleGestureDetector that onTouchEvent feeds, and applied by switching to
 * the MATRIX scale type and editing the image matrix. The matrix held when zooming starts from 1x
 * is saved. Whenever the scale returns to 1x, that saved matrix is restored, which also undoes any
 * panning.
 */
package com.talvirix.mealtemple.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with a pinch (1x to 4x, around the fingers) and pans with one finger
 * while zoomed.
 */
public class ImageViewTouchView extends AppCompatImageView {

    private final Matrix base = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f, lastX, lastY;

    public ImageViewTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 4: at 3.5x a factor of 1.5 gives 4, not 5.25.
                float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                if (scale == 1f) base.set(getImageMatrix());
                Matrix m = new Matrix(getImageMatrix());
                // Post-scaling by next/scale brings the total to next. Going from 2x to 3x scales
                // the matrix by 1.5 around the focus point.
                m.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                setScaleType(ScaleType.MATRIX);
                // At 1x the saved matrix is used instead of m, so earlier pans or rounding cannot
                // leave the image shifted.
                setImageMatrix(scale == 1f ? base : m);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
            Matrix m = new Matrix(getImageMatrix());
            m.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(m);
        }
        // Recorded on every event, so each pan moves by the distance since the previous event.
        lastX = event.getX();
        lastY = event.getY();
        // While pinching or zoomed, every event is consumed, so super never gets it for clicks.
        return scaleDetector.isInProgress() || scale > 1f || super.onTouchEvent(event);
    }
}
