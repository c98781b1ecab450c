package com.jalrevex.math;

import com.zyt.common.content.ContentManager;

/**
 * The application's side of the common library's content layer.
 */
class AppCallback implements ContentManager.Callback {

    /**
     * No methods are implemented here, and the application argument is not kept.
     */
    AppCallback(JalrevexApplication app) {
    }
}
