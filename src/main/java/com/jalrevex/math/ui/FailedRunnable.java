package com.jalrevex.math.ui;

/**
 * Runnable that passes the message given at construction to the result fragment's onFailed.
 */
class FailedRunnable implements Runnable {

    final ResultFragment owner;
    final String message;

    FailedRunnable(ResultFragment owner, String message){
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.onFailed(message);
    }
}
