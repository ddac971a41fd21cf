/*
 * Collects finger strokes as replayable paths in a centre-origin coordinate space and paints them
 * over an optional background. Touches build the stroke in progress. On lift it is committed with
 * a snapshot of the current brush, and onDraw replays the committed strokes in order before the
 * live one. Undo pushes the newest stroke onto a redo stack that redo pops; a new stroke or
 * clearCanvas empties that stack.
 */
package com.ralroza.sketch.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The drawing canvas. Stroke coordinates have their origin at the view's centre, and the
 * background is drawn centred there at its pixel size, the layout Sketch.getFullImage reads back.
 */
public class DrawView extends View {
    public static final float DEFAULT_STROKE_WIDTH = 12f;

    /**
     * Committed strokes, each with its brush, in drawing order; putting an existing key again
     * replaces its brush but keeps its place.
     */
    private final LinkedHashMap<MyPath, PaintOptions> mPaths = new LinkedHashMap<>();
    private final ArrayList<Map.Entry<MyPath, PaintOptions>> mUndonePaths = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MyPath mPath;
    private Bitmap mBackground;
    /**
     * The previous touch point in centre-origin coordinates, used as the control point of the next
     * quadratic segment.
     */
    private float mLastX, mLastY;

    private int mBrushColor = Color.BLACK;
    private int mBrushOpacity = 255;
    private float mBrushStrokeWidth = DEFAULT_STROKE_WIDTH;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round joins and caps keep the chained quadratic segments free of corners, and a single
        // tap leaves a dot.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * A copy of the strokes in drawing order. Being freshly built, the same strokes always
     * serialize to the same bytes, whatever was undone before.
     */
    public LinkedHashMap<MyPath, PaintOptions> getPaths() {
        return new LinkedHashMap<>(mPaths);
    }

    public void addPath(MyPath path, PaintOptions options) {
        mPaths.put(path, options);
        invalidate();
    }

    public void undo() {
        if (mPaths.isEmpty()) return;
        // LinkedHashMap gives no direct access to its newest entry, so the loop walks to the end
        // to find it.
        Map.Entry<MyPath, PaintOptions> last = null;
        for (Map.Entry<MyPath, PaintOptions> entry : mPaths.entrySet()) last = entry;
        // The pair is copied into a standalone entry before removal, so the redo stack does not
        // hold the map's own entry.
        mUndonePaths.add(new AbstractMap.SimpleEntry<>(last));
        mPaths.remove(last.getKey());
        invalidate();
    }

    public void redo() {
        if (mUndonePaths.isEmpty()) return;
        // Last in, first out: after strokes A, B, C and two undos the stack holds C then B, so
        // redo restores B first, at the end of mPaths.
        Map.Entry<MyPath, PaintOptions> entry = mUndonePaths.remove(mUndonePaths.size() - 1);
        addPath(entry.getKey(), entry.getValue());
    }

    public void clearCanvas() {
        // Also drops the redo stack, so cleared strokes cannot come back; the background is kept.
        mPaths.clear();
        mUndonePaths.clear();
        invalidate();
    }

    /**
     * Keeps the background scaled to fit the view, aspect kept, once the view has a size. A 1x1
     * bitmap is a solid colour and fills the whole view; null clears the background.
     */
    public void setBackground(Bitmap background) {
        mBackground = background;
        // Before layout nothing is scaled here; onSizeChanged calls back in once the size is
        // known.
        if (background != null && getWidth() > 0 && getHeight() > 0
                && (background.getWidth() > 1 || background.getHeight() > 1)) {
            // Fits inside the view: a 540x540 bitmap in a 1080x1920 view gets min(2.0, 3.56) = 2.0
            // and becomes 1080x1080.
            float scale = Math.min((float) getWidth() / background.getWidth(),
                    (float) getHeight() / background.getHeight());
            // Each side stays at least 1 pixel: a 1x1000 bitmap in a 100x100 view scales by 0.1,
            // and its width would round to 0.
            int width = Math.max(1, Math.round(background.getWidth() * scale));
            int height = Math.max(1, Math.round(background.getHeight() * scale));
            if (width != background.getWidth() || height != background.getHeight())
                mBackground = Bitmap.createScaledBitmap(background, width, height, true);
        }
        invalidate();
    }

    public Bitmap getPaintBackground() {
        return mBackground;
    }

    /**
     * The picture as the view shows it: white, the background, then the strokes.
     */
    public Bitmap getBitmap() {
        // Needs a laid-out view, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    public int getBrushColor() {
        return mBrushColor;
    }

    public void setBrushColor(int color) {
        mBrushColor = color;
    }

    public int getBrushOpacity() {
        return mBrushOpacity;
    }

    public void setBrushOpacity(int opacity) {
        mBrushOpacity = opacity;
    }

    public float getBrushStrokeWidth() {
        return mBrushStrokeWidth;
    }

    public void setBrushStrokeWidth(float strokeWidth) {
        mBrushStrokeWidth = strokeWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rescales the bitmap already held, which was scaled for the previous size, to the new
        // size.
        if (mBackground != null) setBackground(mBackground);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.save();
        canvas.translate(cx, cy);
        if (mBackground != null) {
            RectF dst = mBackground.getWidth() == 1 && mBackground.getHeight() == 1
                    ? new RectF(-cx, -cy, cx, cy)
                    : new RectF(-mBackground.getWidth() / 2f, -mBackground.getHeight() / 2f,
                    mBackground.getWidth() / 2f, mBackground.getHeight() / 2f);
            canvas.drawBitmap(mBackground, null, dst, null);
        }
        for (Map.Entry<MyPath, PaintOptions> entry : mPaths.entrySet()) {
            drawPath(canvas, entry.getKey(), entry.getValue());
        }
        if (mPath != null) {
            drawPath(canvas, mPath, new PaintOptions(mBrushColor, mBrushStrokeWidth, mBrushOpacity));
        }
        canvas.restore();
    }

    private void drawPath(Canvas canvas, MyPath path, PaintOptions options) {
        mPaint.setColor(options.getColor());
        // Order matters: setColor also sets the alpha from the colour, so the stroke's own alpha
        // must be applied after it.
        mPaint.setAlpha(options.getAlpha());
        mPaint.setStrokeWidth(options.getStrokeWidth());
        canvas.drawPath(path, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Shifts the touch point into the centre-origin space that the strokes are stored in.
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new MyPath();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath == null) return false;
                // Curves to the midpoint of the previous and current points, with the previous
                // point as control, which smooths the jagged touch samples.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (mPath == null) return false;
                mPath.lineTo(x, y);
                mUndonePaths.clear();
                // addPath already invalidates, so this branch returns before the shared redraw
                // below.
                addPath(mPath, new PaintOptions(mBrushColor, mBrushStrokeWidth, mBrushOpacity));
                mPath = null;
                return true;
            default:
                return false;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
