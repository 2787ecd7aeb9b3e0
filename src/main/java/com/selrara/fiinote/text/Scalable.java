/*
 * An object with a length that can be rescaled by a factor and matrix.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

public interface Scalable {
    void applyScale(float scale, Matrix matrix);

    int getLength();
}
