/*
 * Turns touch gestures into changes of the crop rectangle held by an ImageCropMaskView, reading
 * and writing its fields directly. onDragStart records where the touch began and saves the crop's
 * width and height. Each onDrag then scales from that saved size, so the ratio is measured from
 * the start of the gesture and does not build up. onMove sets the handle state to -2 once the
 * finger has moved more than 10 pixels. onDown accepts a gesture only while that state is above
 * -2.
 */
package com.jalrevex.math.widget;

import com.jalrevex.math.ui.gesture.GestureCallback;
import com.jalrevex.math.ui.gesture.ScrollDirection;

/**
 * Implementation of the touch interactions.
 * 
 */
class CropGestureListener extends GestureCallback {

	final ImageCropMaskView maskView;
	private float startX;
	private float startY;

	CropGestureListener(ImageCropMaskView maskView) {
		this.maskView = maskView;
	}

	@Override
	public boolean onDown(float curX, float curY) {
		// The hit test runs and the gesture is accepted only while activeHandle is above -2;
		// returning false declines the gesture.
		if (maskView.activeHandle > -2) {
			maskView.hitTest((int) curX, (int) curY);

			return true;
		} else
			return false;
	}

	@Override
	public void onMove(float curX, float curY) {
		// Moving more than 10 pixels on either axis from the drag start counts as movement. Any
		// state of -1 or above is then forced to -2, and the crop change is reported.
		if (Math.abs(curX - startX) > 10.F || Math.abs(curY - startY) > 10.F) {
			if (maskView.activeHandle >= -1) {
				maskView.activeHandle = -2;
				maskView.notifyCropChanged();
			}
		}
	}

	@Override
	public void onDragStart(float curX, float curY) {
		startX = curX;
		startY = curY;
		maskView.lastTouchX = (int) curX;
		maskView.lastTouchY = (int) curY;

		// The saved size is the base for every onDrag ratio, so this must run before onDrag: with
		// a saved height of 100, a ratio of 1.2 asks for 120.
		maskView.savedCropHeight = maskView.cropRect.height();
		maskView.savedCropWidth = maskView.cropRect.width();
	}

	@Override
	public boolean onDrag(float ratio, ScrollDirection scrollDirection) {
		if (maskView.cropRect != null) {
			// The old rectangle plus the handle margin is invalidated before it changes, so the
			// previous handles get cleared from the screen.
			maskView.invalidateRegion(
					maskView.cropRect.left - ImageCropMaskView.handleSize,
					maskView.cropRect.top - ImageCropMaskView.handleSize,
					maskView.cropRect.right + ImageCropMaskView.handleSize,
					maskView.cropRect.bottom + ImageCropMaskView.handleSize);

			if (scrollDirection == ScrollDirection.VERTICAL || scrollDirection == ScrollDirection.DIAGONAL) {
				float newHeight = maskView.savedCropHeight * ratio;
				// Half the change goes to each edge, so the rectangle grows about its centre:
				// saved height 100, ratio 1.2 and current height 100 give dh 10, moving the top up
				// 10 and the bottom down 10.
				float dh = (newHeight - maskView.cropRect.height()) / 2.f;

				// Shrinking stops once the height is at or below the minimum, while growing still
				// goes through.
				if (maskView.cropRect.height() > ImageCropMaskView.minCropHeight || dh > 0) {
					maskView.cropRect.top -= dh;
					maskView.cropRect.bottom += dh;
				}
			}

			if (scrollDirection == ScrollDirection.HORIZONTAL || scrollDirection == ScrollDirection.DIAGONAL) {
				float newWidth = maskView.savedCropWidth * ratio;
				float dw = (newWidth - maskView.cropRect.width()) / 2.f;

				if (maskView.cropRect.width() > ImageCropMaskView.minCropWidth || dw > 0) {
					maskView.cropRect.left -= dw;
					maskView.cropRect.right += dw;
				}
			}

			// Clamping to the image bounds comes after the resize, so growing past an edge pins
			// that edge and the centre shifts.
			if (maskView.cropRect.left < maskView.imageBounds.left) {
				maskView.cropRect.left = maskView.imageBounds.left;
			}

			if (maskView.cropRect.top < maskView.imageBounds.top) {
				maskView.cropRect.top = maskView.imageBounds.top;
			}

			if (maskView.cropRect.right > maskView.imageBounds.right) {
				maskView.cropRect.right = maskView.imageBounds.right;
			}

			if (maskView.cropRect.bottom > maskView.imageBounds.bottom) {
				maskView.cropRect.bottom = maskView.imageBounds.bottom;
			}

			maskView.updateHandles();
			maskView.updateDimRects();

			// While zooming or scaled below 1, a wide region around the image bounds is redrawn.
			// Otherwise only the area from the origin to the crop's lower right corner plus the
			// handle margin is redrawn.
			if (maskView.zooming || (maskView.currentScale < 1.F)) {
				maskView.invalidateRegion(
						-maskView.imageBounds.left,
						-maskView.imageBounds.top,
						maskView.imageBounds.right + maskView.imageBounds.width() + ImageCropMaskView.handleSize * 2,
						maskView.imageBounds.bottom + maskView.imageBounds.height() + ImageCropMaskView.handleSize * 2);
			} else {
				maskView.invalidateRegion(
						0,
						0,
						maskView.cropRect.right + ImageCropMaskView.handleSize,
						maskView.cropRect.bottom + ImageCropMaskView.handleSize);
			}
		}

		return true;
	}
}
