/*
 * Wraps ImageMaskView.refresh in a Runnable so the refresh can be posted or scheduled.
 */
package com.jalrevex.math.widget;

class MaskRefreshRunnable implements Runnable {
	
	final ImageMaskView maskView;
	
	MaskRefreshRunnable(ImageMaskView maskView) {
		this.maskView = maskView;
	}

	@Override
	public void run() {
		maskView.refresh();
	}

}
