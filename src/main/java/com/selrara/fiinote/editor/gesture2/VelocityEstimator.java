package com.selrara.fiinote.editor.gesture2;

/**
 * Keeps the last HORIZON samples in a ring buffer. Velocity is the first-order coefficient of a
 * least-squares polynomial fit of position against time, taken at the newest sample.
 */
public final class VelocityEstimator {

    private static final int HORIZON = 20;

    // x,y of the measured points
    private final float[] xs = new float[HORIZON];
    private final float[] ys = new float[HORIZON];
    // time in ms
    private final long[] times = new long[HORIZON];

    // index of the newest sample
    private int head = -1;

    private int velocityX, velocityY;

    private static float dot(final float[] a, final float[] b, final int count) {
        float result = 0;
        for (int i = 0; i < count; i++) {
            result += a[i] * b[i];
        }
        return result;
    }

    /**
     * degree is the number of coefficients, not the polynomial degree. The caller passes at least
     * 2, so cs[1] exists. Returns the linear coefficient, or Float.MAX_VALUE when a column of A
     * depends on the earlier ones.
     */
    private static float fitPolynomial(final float[] a, final float[] b, final int count, final int degree) {
        // e = A * c
        // ( x^3 x^2 x^1 x^0 ) ( cs3 ) = ( y )
        // ( x^3 x^2 x^1 x^0 ) ( cs2 ) = ( y )
        // ( x^3 x^2 x^1 x^0 ) ( cs1 ) = ( y )
        // c with least error

        // Q * R = transpose(A)
        // R * c = transpose(Q) * y

        final float A[][] = new float[degree][count];
        for (int i = 0; i < count; i++) {
            A[0][i] = 1;
            for (int j = 1; j < degree; j++) {
                A[j][i] = A[j - 1][i] * a[i];
            }
        }

        float Q[][] = new float[degree][count];
        float R[][] = new float[degree][degree];
        float Qi[];
        for (int i = 0; i < degree; i++) {
            // incrementally orthonormalize vectors
            Qi = Q[i];
            for (int j = 0; j < count; j++) {
                Qi[j] = A[i][j];
            }

            float norm;
            for (int j = 0; j < i; j++) {
                // subtract the projection onto the previous vectors
                final float[] Qj = Q[j];
                final float alpha = dot(Qi, Qj, count);
                for (int k = 0; k < count; k++) {
                    Qi[k] -= alpha * Qj[k];
                }
            }
            norm = 0;
            for (int j = 0; j < count; j++) {
                norm += Qi[j] * Qi[j];
            }
            norm = (float) Math.sqrt(norm);

            // A near-zero norm means this power of time adds nothing new, e.g. all sample times
            // are equal. Float.MAX_VALUE is the sentinel the caller checks for.
            if (norm < 0.000001f) {
                return Float.MAX_VALUE;
            }
            // normalize vector
            final float invNorm = 1f / norm;
            for (int j = 0; j < count; j++) {
                Qi[j] *= invNorm;
            }
            // fill row i of the upper triangular R
            for (int j = 0; j < degree; j++) {
                R[i][j] = j < i ? 0 : dot(Qi, A[j], count);
            }
        }

        // similar to solve(b)
        // compute R * x = Qt * b via back substitution
        final float[] cs = new float[degree + 1];

        // R is upper triangular, so solving from the last row upwards needs only coefficients
        // already found.
        for (int i = degree; i --> 0;) {
            cs[i] = dot(Q[i], b, count);

            for (int j = degree - 1; j > i; j--) {
                cs[i] -= R[i][j] * cs[j];
            }
            cs[i] /= R[i][i];
        }

        // Time 0 is the newest sample, so the linear term is the slope there.
        return cs[1];
    }

    public final void reset() {
        // With the last slot at time 0, a backward walk that wraps from index 0 sees dt equal to
        // the newest time. It stops there whenever that time exceeds 100 ms.
        times[HORIZON - 1] = 0;
        velocityX = velocityY = 0;
        head = -1;
    }

    public final void addSample(final float x, final float y, final long t) {
        // A sample is stored only if it comes more than 1 ms after the newest one. Earlier or
        // same-time samples are dropped, which keeps the times in the fit distinct.
        if (head == -1 || t - times[head] > 1) {
            head++;
            if (head >= HORIZON) {
                head = 0;
            }
            xs[head] = x;
            ys[head] = y;
            times[head] = t;
        }
    }

    /**
     * Leaves both velocities at 0 if there are no samples, fewer than two in the window, or a
     * failed fit.
     */
    public final void computeVelocity(final int maxVelocity) {
    	velocityX = velocityY = 0;

        if (head == -1) {

            return;
        }
        // get points in window in which velocity will be calculated
        final float[] a = new float[HORIZON];
        final float[] bX = new float[HORIZON];
        final float[] bY = new float[HORIZON];

        int index = head;
        // use the time of the last point as reference to get relative times
        final long delta = times[head];
        int count = 0;
        do {
            // time distance to the last point
            final long dt = delta - times[index];
            // Only samples within HORIZON * 5 = 100 ms of the newest are used.
            if (dt > HORIZON * 5) {
                // old values
                break;
            }
            bX[count] = xs[index];
            bY[count] = ys[index];

            // Times are negative seconds relative to the newest sample, so velocity comes out in
            // position units per second. A sample 100 ms older gets -0.1.
            a[count] = -dt * 0.001f; // scale down time values e.g. 100 -> 0.1
            // Walks back through the ring, wrapping from index 0 to HORIZON - 1.
            if (index == 0) {
                index = HORIZON;
            }
            index--;
            count++;
        } while (count < HORIZON);
        if (count <= 1) {

            // either the time is rounded to zero or no points were available
            return;
        }

        // degree = count - 1, max. degree is 2
        int degree = Math.min(2, count - 1);

        // polynomial fit
        float x = fitPolynomial(a, bX, count, degree + 1);
        // If either fit fails, both velocities stay 0.
        if (x == Float.MAX_VALUE) {
            return;
        }
        velocityX = (int) x;
        float y = fitPolynomial(a, bY, count, degree + 1);
        if (y == Float.MAX_VALUE) {
            velocityX = velocityY = 0;
            return;
        }
        velocityY = (int) y;

        // The fit is truncated to int, then clamped to [-maxVelocity, maxVelocity].
        if (velocityX > maxVelocity) {
            velocityX = maxVelocity;
        } else if (velocityX < -maxVelocity) {
            velocityX = -maxVelocity;
        }
        if (velocityY > maxVelocity) {
            velocityY = maxVelocity;
        } else if (velocityY < -maxVelocity) {
            velocityY = -maxVelocity;
        }
    }

    public final int getVelocityX() {
        return velocityX;
    }

    public final int getVelocityY() {
        return velocityY;
    }
}
