package com.ralroza.sketch.draw;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that Java serialization can store: Path itself keeps no serializable state, so each
 * moveTo, lineTo and quadTo is recorded as a step and replayed when the path is read back.
 */
public class MyPath extends Path implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final float MOVE = 0, LINE = 1, QUAD = 2;

    /**
     * Each step is its kind followed by its points, e.g. {LINE, x, y}.
     */
    private final ArrayList<float[]> mSteps = new ArrayList<>();

    @Override
    public void moveTo(float x, float y) {
        mSteps.add(new float[]{MOVE, x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        mSteps.add(new float[]{LINE, x, y});
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        mSteps.add(new float[]{QUAD, x1, y1, x2, y2});
        super.quadTo(x1, y1, x2, y2);
    }

    public RectF getBounds() {
        RectF bounds = new RectF();
        computeBounds(bounds, true);
        return bounds;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (float[] step : mSteps) {
            if (step[0] == MOVE) super.moveTo(step[1], step[2]);
            else if (step[0] == LINE) super.lineTo(step[1], step[2]);
            else super.quadTo(step[1], step[2], step[3], step[4]);
        }
    }
}
