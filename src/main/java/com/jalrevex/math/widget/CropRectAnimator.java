/*
 * Moves or resizes the crop rectangle toward a target in 10 steps. animateTo works out a step for
 * each edge from the current rectangle and resets progress. run then applies one step per frame
 * through postDelayed and calls the callback once progress reaches steps.
 */
package com.jalrevex.math.widget;

/**
 * Resize or move crop animator.
 * 
 */
class CropRectAnimator implements Runnable {
	final int steps;

	float stepLeft;
	float stepTop;
	float stepRight;
	float stepBottom;

	float progress;

	final ImageCropMaskView maskView;

	AnimationEndCallback callback;

	CropRectAnimator(ImageCropMaskView maskView) {
		steps = 10;
		progress = 0;

		this.maskView = maskView;
	}

	void animateTo(float startX, float startY, float endX, float endY, boolean isMove) {
		// For a resize, a target edge is pushed out to the minimum size measured from the opposite
		// target edge whenever the current edge lies inside that span. The same holds for each of
		// the four edges.
		if (!isMove) {
			if (maskView.cropRect.right < startX + ImageCropMaskView.minCropWidth) {
				endX = startX + ImageCropMaskView.minCropWidth;
			}

			if (maskView.cropRect.bottom < startY + ImageCropMaskView.minCropHeight) {
				endY = startY + ImageCropMaskView.minCropHeight;
			}

			if (maskView.cropRect.left > endX - ImageCropMaskView.minCropWidth) {
				startX = endX - ImageCropMaskView.minCropWidth;
			}

			if (maskView.cropRect.top > endY - ImageCropMaskView.minCropHeight) {
				startY = endY - ImageCropMaskView.minCropHeight;
			}
		}

		// Each step is a tenth of the distance from the current edge to its target: moving left
		// from 0 to 50 gives 5.
		stepTop = (startY - maskView.cropRect.top) / steps;
		stepLeft = (startX - maskView.cropRect.left) / steps;
		stepBottom = (endY - maskView.cropRect.bottom) / steps;
		stepRight = (endX - maskView.cropRect.right) / steps;

		// A non-zero step gains one unit away from zero, so a distance under 10 still moves after
		// the int cast: a distance of 5 gives 0.5, which becomes 1.5 and casts to 1.
		if (stepTop != 0.F) {
			stepTop += (stepTop > 0) ? 1.F : -1.F;
		}

		if (stepLeft != 0.F) {
			stepLeft += (stepLeft > 0) ? 1.F : -1.F;
		}

		if (stepBottom != 0.F) {
			stepBottom += (stepBottom > 0) ? 1.F : -1.F;
		}

		if (stepRight != 0.F) {
			stepRight += (stepRight > 0) ? 1.F : -1.F;
		}

		// Resetting progress lets the same instance run a new animation.
		progress = 0;
	}

	void setCallback(AnimationEndCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (progress < steps) {
			if (maskView.zooming || (maskView.currentScale < 1.F)) {
				maskView.invalidateRegion(
						-maskView.imageBounds.left - ImageCropMaskView.extraPadding * 3,
						-maskView.imageBounds.top,
						maskView.imageBounds.right + maskView.imageBounds.width() + ImageCropMaskView.extraPadding * 3,
						maskView.imageBounds.bottom + maskView.imageBounds.height() + ImageCropMaskView.extraPadding * 3);
			} else {
				maskView.invalidateRegion(
						-maskView.imageBounds.left,
						-maskView.imageBounds.top,
						maskView.cropRect.right + ImageCropMaskView.handleSize,
						maskView.cropRect.bottom + ImageCropMaskView.handleSize);
			}

			// Steps are cut down to int on every frame: a step of 6 applied 10 times moves the
			// edge 60.
			maskView.cropRect.set(
					maskView.cropRect.left + (int) stepLeft,
					maskView.cropRect.top + (int) stepTop,
					maskView.cropRect.right + (int) stepRight,
					maskView.cropRect.bottom + (int) stepBottom);

			maskView.updateHandles();
			maskView.updateDimRects();

			progress++;

			maskView.postDelayed(this, ImageCropMaskView.frameDelay);
		} else if (callback != null) {
			callback.invalidate();
		}
	}
}
