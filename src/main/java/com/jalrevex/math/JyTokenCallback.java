package com.jalrevex.math;

import android.content.SharedPreferences;

/**
 * Stores the token of a security/jytoken reply, which has the same shape as TokenCallback's.
 */
class JyTokenCallback extends TokenCallback {

    JyTokenCallback(JalrevexApplication app, SharedPreferences prefs) {
        // This writes the same preference keys as TokenCallback, so each overwrites the other's
        // token.
        super(app, prefs);
    }
}
