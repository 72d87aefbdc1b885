/*
 * Draws one bitmap through a matrix built from a scale and a screen offset. A gesture detector and
 * a scale detector both see every touch: pinches and double taps change the scale around a focus
 * point, and drags change the offset. After each change fitToBounds clamps or centres the offset
 * and the view redraws. A scale of 0 means not yet fitted; setImage and size changes set it to 0,
 * and the next onDraw computes the fitting scale once the view has a size.
 */
package com.orange.android.libs.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows one image, at first scaled to fit the view and centred. When enabled, two fingers zoom
 * (between the min and max scale), one finger pans a zoomed image, and a double tap (quick scale)
 * zooms in to twice the fitting scale or back out. A single tap is a click.
 * Scales are screen pixels per image pixel.
 */
public class SubsamplingScaleImageView extends View {

    private Bitmap bitmap;

    /**
     * Checked by onScroll, zoomAround, fitToBounds and canScrollHorizontally; when off, the image
     * stays centred.
     */
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean quickScaleEnabled = true;
    /**
     * Upper zoom limit; highestScale never lets it fall below the fitting scale, so a max of 2 on
     * an image that fits at 3 gives 3.
     */
    private float maxScale = 2F;
    // 0 means the fitting scale
    private float minScale = 0F;

    // Current scale, 0 until the image has been fitted to the view
    private float scale;
    // Screen position of the image's top left corner
    private float vTranslateX;
    private float vTranslateY;

    /**
     * Rebuilt on every draw from the scale and offset, and reused so drawing allocates nothing.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Filtering smooths the bitmap when it is drawn scaled.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private GestureDetector detector;
    private ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initGestures(context);
    }

    /**
     * Shows the image, fitted to the view.
     */
    public final void setImage(ImageSource imageSource) {
        bitmap = imageSource.getBitmap();
        // Reset so the next onDraw fits the new image and recomputes the offset with it.
        scale = 0;
        invalidate();
    }

    public final void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public final void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public final void setQuickScaleEnabled(boolean quickScaleEnabled) {
        this.quickScaleEnabled = quickScaleEnabled;
    }

    public final void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public final void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    private void initGestures(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to report the scroll and tap
                // events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning pauses while a pinch is in progress, so the two don't fight over the
                // offset.
                if (!panEnabled || bitmap == null || scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX is the previous position minus the current one, so subtracting it
                // moves the image with the finger.
                vTranslateX -= distanceX;
                vTranslateY -= distanceY;
                fitToBounds();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps wait until no second tap follows, so a double tap never also
                // counts as a click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!quickScaleEnabled || !zoomEnabled || bitmap == null) {
                    return false;
                }
                // The 1% margin treats a scale just above fit, from rounding, as fitted. Example:
                // fit 0.5 and scale 0.5 give target 1.0; scale 1.0 gives back 0.5.
                float target = scale > fitScale() * 1.01F ? fitScale() : fitScale() * 2;
                zoomAround(target, e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (!zoomEnabled || bitmap == null) {
                    return false;
                }
                // getScaleFactor is the change since the last event, so multiplying gives the
                // running scale.
                zoomAround(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    /**
     * Changes the scale, keeping the image point under (focusX, focusY) where it is.
     */
    private void zoomAround(float newScale, float focusX, float focusY) {
        // The clamp comes first, so the limits hold for both pinch and double tap.
        newScale = Math.max(lowestScale(), Math.min(highestScale(), newScale));
        if (panEnabled) {
            // Keeps the image point under the focus still, because its distance from the image
            // corner grows by newScale/scale. Example: focus 100, corner 0, scale 1 to 2 gives
            // corner -100, so image point 100 stays at screen x 100.
            vTranslateX = focusX - (focusX - vTranslateX) * newScale / scale;
            vTranslateY = focusY - (focusY - vTranslateY) * newScale / scale;
        }
        scale = newScale;
        fitToBounds();
        invalidate();
    }

    private float fitScale() {
        // The smaller ratio fits the whole image. Example: a 1000x500 view and a 2000x2000 image
        // give min(0.5, 0.25) = 0.25.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float lowestScale() {
        // A set minScale can only lower the limit; one above the fitting scale is ignored, because
        // min takes the smaller.
        return minScale > 0 ? Math.min(minScale, fitScale()) : fitScale();
    }

    private float highestScale() {
        return Math.max(maxScale, fitScale());
    }

    /**
     * Centres the image on each axis where it is smaller than the view, and elsewhere keeps its
     * edges from moving inside the view. Without panning it is always centred.
     */
    private void fitToBounds() {
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        if (scaledWidth <= getWidth() || !panEnabled) {
            vTranslateX = (getWidth() - scaledWidth) / 2;
        } else {
            // Limits the offset to [width - scaledWidth, 0], so neither edge moves inside the
            // view. Example: view 1000 and image 1500 wide give the range -500..0.
            vTranslateX = Math.max(getWidth() - scaledWidth, Math.min(0, vTranslateX));
        }
        if (scaledHeight <= getHeight() || !panEnabled) {
            vTranslateY = (getHeight() - scaledHeight) / 2;
        } else {
            vTranslateY = Math.max(getHeight() - scaledHeight, Math.min(0, vTranslateY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces a refit on the next draw, which drops any zoom.
        scale = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw yet, and fitScale needs both a bitmap and a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (scale == 0) {
            scale = fitScale();
            fitToBounds();
        }
        // Scale first, then translate, so the offset stays in screen pixels.
        matrix.setScale(scale, scale);
        matrix.postTranslate(vTranslateX, vTranslateY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, so isInProgress is already current when
        // onScroll checks it.
        scaleDetector.onTouchEvent(event);
        detector.onTouchEvent(event);
        // Returning true for every event keeps the rest of the gesture coming to the detectors.
        return true;
    }

    /**
     * A zoomed image that can still pan sideways keeps the drag from a surrounding pager.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (bitmap == null || scale == 0 || !panEnabled) {
            return false;
        }
        // Half a pixel of slack for rounding at the edges.
        if (direction < 0) {
            // A negative direction is allowed while the image's left edge is left of the view.
            return vTranslateX < -0.5F;
        }
        // True while the image's right edge is past the view's right edge.
        return vTranslateX + bitmap.getWidth() * scale > getWidth() + 0.5F;
    }

}
