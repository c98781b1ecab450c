package com.jalrevex.math.ui;

/**
 * Runnable that calls the result fragment's onTimeout with no arguments.
 */
class TimeoutRunnable implements Runnable {

    final ResultFragment owner;

    TimeoutRunnable(ResultFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onTimeout();
    }
}
