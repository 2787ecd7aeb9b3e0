package com.selrara.fiinote.editor.core;

import android.graphics.Camera;
import android.graphics.Matrix;

/**
 * The matrix of a turn about the vertical axis through centerX, centerY: progress runs from the
 * angle from to the angle to. The view moves depthZ away at the start of a reversed turn, or at
 * the end of a forward one.
 */
public final class RotationHelper {

	private RotationHelper() {
	}

	public static void applyRotation(Camera camera, float from, float to, float centerX, float centerY, float depthZ, float progress,
			Matrix matrix, boolean reverse) {
		float degrees = from + (to - from) * progress;
		camera.save();
		camera.translate(0.0F, 0.0F, reverse ? depthZ * (1.0F - progress) : depthZ * progress);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
