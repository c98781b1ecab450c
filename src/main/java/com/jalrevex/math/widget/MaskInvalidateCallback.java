/*
 * Redraws the mask view once an animation finishes. It picks the region the way the animators do:
 * a wide area around the image bounds while zooming or scaled below 1, and otherwise the bounds
 * alone.
 */
package com.jalrevex.math.widget;

/**
 * Redraws the mask area when an animation ends.
 * 
 */
class MaskInvalidateCallback implements AnimationEndCallback {

	final ImageCropMaskView maskView;

	MaskInvalidateCallback(ImageCropMaskView maskView) {
		this.maskView = maskView;
	}

	@Override
	public void invalidate() {
		if (maskView.zooming || (maskView.currentScale < 1.F)) {
			// postInvalidate takes int coordinates, so the float bounds are cast.
			maskView.postInvalidate(
					(int) -maskView.imageBounds.left,
					(int) -maskView.imageBounds.top,
					(int) (maskView.imageBounds.right + maskView.imageBounds.width() + ImageCropMaskView.handleSize * 2),
					(int) (maskView.imageBounds.bottom + maskView.imageBounds.height() + ImageCropMaskView.handleSize * 2));
		} else {
			maskView.postInvalidate(
					(int) -maskView.imageBounds.left,
					(int) -maskView.imageBounds.top,
					(int) maskView.imageBounds.right,
					(int) maskView.imageBounds.bottom);
		}
	}

}
