package com.jalrevex.math;

import android.content.SharedPreferences;

/**
 * Stores the token of a security/jytoken reply, which has the same shape as TokenCallback's.
 */
class TokenUpdateCallback extends TokenCallback {

    TokenUpdateCallback(JalrevexApplication app, SharedPreferences prefs) {
        super(app, prefs);
    }
}
