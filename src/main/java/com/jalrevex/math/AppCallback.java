package com.jalrevex.math;

import com.zyt.common.content.ContentManager;

/**
 * The application's side of the common library's content layer.
 */
class AppCallback implements ContentManager.Callback {

    final JalrevexApplication app;

    AppCallback(JalrevexApplication app) {
        this.app = app;
    }
}
