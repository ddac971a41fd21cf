package com.ralroza.sketch.draw;

import java.io.Serializable;

/**
 * The brush one stroke was drawn with: its opaque colour, its width and its alpha (0..255).
 */
public class PaintOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int color;
    private final float strokeWidth;
    private final int alpha;

    public PaintOptions(int color, float strokeWidth, int alpha) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getAlpha() {
        return alpha;
    }
}
