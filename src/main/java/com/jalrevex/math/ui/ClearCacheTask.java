/*
 * Empties the camera directory in doInBackground, then in onResult asks the settings activity to
 * refresh its cache-size text so the display matches the emptied directory.
 */
package com.jalrevex.math.ui;

import com.jalrevex.math.util.FileUtils;
import com.zyt.common.content.BaseAsyncTask;

class ClearCacheTask extends BaseAsyncTask<Void, Void, Void> {

    final SettingsActivity activity;

    ClearCacheTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FileUtils.clearCameraDir();
        return null;
    }

    @Override
    protected void onResult(Void result) {
        super.onResult(result);
        activity.updateCacheSizeText();
    }

}
