/*
 * Runnable that hands the Volley error captured at construction to the result fragment's
 * onErrorResponse when it runs.
 */
package com.jalrevex.math.ui;

class ErrorResponseRunnable implements Runnable {

    final ResultFragment owner;
    final com.android.volley.VolleyError error;

    ErrorResponseRunnable(ResultFragment owner, com.android.volley.VolleyError error){
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.onErrorResponse(error);
    }
}
