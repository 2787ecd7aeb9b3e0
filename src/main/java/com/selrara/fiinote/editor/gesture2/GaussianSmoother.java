/*
 * Smooths a stroke's interleaved x,y coordinates in place with a symmetric weight table picked
 * from fixed presets. The constructor normalizes each table once, and smooth convolves the x and y
 * channels separately, reading from a copy so already-smoothed values never feed later points.
 */
package com.selrara.fiinote.editor.gesture2;

public final class GaussianSmoother {

    public static final GaussianSmoother[] presets;

    static {
        presets = new GaussianSmoother[] {
                // very low
                new GaussianSmoother(SmoothingKind.NONE, new float[] {
                        1.0f,
                }),
                // low
                new GaussianSmoother(SmoothingKind.GENTLE, new float[] {
                        0.5351392f,
                        0.19155316f,
                        0.035877228f,
                }),
                // moderate
                new GaussianSmoother(SmoothingKind.MODERATE, new float[] {
                        0.19795297f,
                        0.1733138f,
                        0.11814154f,
                        0.064504854f,
                        0.02902761f,
                        0.011035718f,
                }),
                // high
                new GaussianSmoother(SmoothingKind.SHARP, new float[] {
                        17.0f,
                        12.0f,
                        -3.0f
                }),
                // very high
                new GaussianSmoother(SmoothingKind.STRONG, new float[] {
                        89.0f,
                        84.0f,
                        69.0f,
                        44.0f,
                        9.0f,
                        -36.0f,
                }),
        };
    }

    public static GaussianSmoother of(final int i) {
    	// Levels are 1-based: of(1) returns the preset that does nothing.
    	return presets[i-1];
    }

    protected final int kind;
    protected final float[] weights;
    protected final int size;

    private GaussianSmoother(final int kind, final float[] weights) {
        this.kind = kind;
        size = weights.length;
        this.weights = weights;

        // normalize weights
        float total = weights[0];
        // Side weights apply to both neighbours, so they count twice: 17, 12, -3 totals 17 + 24 -
        // 6 = 35, giving 17/35, 12/35 and -3/35, and the passed array itself is rescaled.
        for (int i = 1; i < size; ++i) {
            total += weights[i] * 2;
        }
        // normalize all
        final float factor = 1f / total;
        for (int i = 0; i < size; ++i) {
            this.weights[i] *= factor;
        }
    }

    public final void smooth(final float[] input, final int count) {
        if (kind == SmoothingKind.NONE) {
            return;
        }
        // count is in floats: point i has x at 2i and y at 2i+1.
        final int nitems = count / 2;
        final float[] in = input.clone();

        // With size 3 and 10 points, start is 2 and end is 7: points 0 and 1 keep their values, 2
        // to 6 get the full kernel and 7 to 9 a shortened one.
        final int start = Math.min(size - 1, nitems / 2);
        final int end = Math.max(nitems - size, nitems / 2);

        for (int j = 0; j < 2; j++) {
            for (int i = start; i < end; i++) {
                float total = in[i * 2 + j];
                float result = weights[0] * total;
                for (int k = 1; k < size; k++) {
                    result += (in[(i - k) * 2 + j] + in[(i + k) * 2 + j]) * weights[k];
                }
                input[i * 2 + j] = result;
            }
            // Only right neighbours that exist are used, and dividing by the weights used keeps an
            // average; the last point has none and keeps its value.
            for (int i = end; i < nitems; i++) {
                float totalWeights = weights[0];
                float result = weights[0] * in[i * 2 + j];

                for (int k = 1; k < nitems - i; k++) {
                    float totalWeight = weights[k];

                    result += (in[(i - k) * 2 + j] + in[(i + k) * 2 + j]) * weights[k];

                    totalWeights += 2.0f * totalWeight;
                }

                input[i * 2 + j] = result / totalWeights;
            }
        }
    }
}
