package com.ralroza.sketch.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The brush preview: a filled circle of the brush colour, opacity and size, centred in the view.
 */
public class CircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius = DrawView.DEFAULT_STROKE_WIDTH;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
    }

    /**
     * Takes the colour with its alpha.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setOpacity(int opacity) {
        mPaint.setAlpha(opacity);
        invalidate();
    }

    public void setCircleRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mPaint);
    }
}
