/*
 * Animates the image matrix and the crop rectangle together over 10 frames, scaling and
 * translating both from the state captured by start. start must be called before the runnable is
 * posted. run reposts itself with frameDelay through frame 10 and then calls the end callback.
 */
package com.jalrevex.math.widget;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Image translation animator.
 * 
 */
class CropMatrixAnimator implements Runnable {
	final ImageCropMaskView maskView;

	int dx;
	int dy;
	float scaleStep;

	AnimationEndCallback callback;

	private int frame;

	Matrix startMatrix;
	RectF startRect;

	CropMatrixAnimator(ImageCropMaskView maskView) {
		this.maskView = maskView;

		frame = 0;

		startMatrix = new Matrix();
		startRect = new RectF();
	}

	public void start(float newScale, int translateX, int translateY) {
		// This is the scale added per frame: newScale 2 gives 0.1, so the scale reaches 2.0 at
		// frame 10.
		scaleStep = (newScale - 1.0F) / 10.F;

		dx = translateX / 10;
		dy = translateY / 10;

		// Integer division drops small moves, so a non-zero translation moves at least one pixel
		// per frame: translateX 7 gives dx 0, which becomes 1.
		if (translateX != 0 && dx == 0)
			dx = (translateX > 0) ? 1 : -1;

		if (translateY != 0 && dy == 0)
			dy = (translateY > 0) ? 1 : -1;

		startMatrix.set(maskView.imageMatrix);
		startRect.set(maskView.cropRect);
	}

	public void setCallback(AnimationEndCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		frame++;

		if (frame <= 10) {
			if (maskView.zooming || (maskView.currentScale < 1.F)) {
				maskView.invalidateRegion(-maskView.imageBounds.left, -maskView.imageBounds.top,
						maskView.imageBounds.right + maskView.imageBounds.width() + ImageCropMaskView.handleSize * 2,
						maskView.imageBounds.bottom + maskView.imageBounds.height() + ImageCropMaskView.handleSize * 2);
			} else {
				maskView.invalidateRegion(-maskView.imageBounds.left, -maskView.imageBounds.top, maskView.imageBounds.right + ImageCropMaskView.handleSize * 2,
						maskView.imageBounds.bottom + ImageCropMaskView.handleSize * 2);
			}

			Matrix matrix = new Matrix();
			// Each frame builds the total transform from the start state rather than adding to the
			// last frame: frame 5 with a step of 0.1 scales by 1.5 and translates by 5 times dx.
			matrix.postScale(1.0F + frame * scaleStep, 1.0F + frame * scaleStep);
			matrix.postTranslate(dx * frame, dy * frame);

			RectF rect = new RectF();
			matrix.mapRect(rect, startRect);

			// The mapped crop coordinates are cut down to integers.
			maskView.cropRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);

			// The saved start matrix is restored before concatenating, so each frame's transform
			// is applied to the image only once.
			maskView.imageMatrix.set(startMatrix);
			maskView.imageMatrix.postConcat(matrix);

			maskView.updateHandles();
			maskView.updateDimRects();

			maskView.postDelayed(this, ImageCropMaskView.frameDelay);
		} else if (callback != null) {
			callback.invalidate();
		}
	}
}
