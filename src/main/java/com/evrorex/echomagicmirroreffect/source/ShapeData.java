/*
 * Holds a path, a matrix and a paint for one shape. The three-argument constructor copies each
 * through its copy constructor, so later changes to the caller's objects leave the stored ones
 * unchanged; the empty constructor leaves all three null.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ShapeData {
    Path path;
    Matrix matrix;
    Paint paint;

    public ShapeData() {

    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public ShapeData(Path path, Matrix matrix, Paint paint) {
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }
}
