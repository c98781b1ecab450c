package com.jalrevex.math.ui;

/**
 * Runnable that calls the result fragment's loadContent with true when it runs.
 */
class LoadContentRunnable implements Runnable {

    final ResultFragment owner;

    LoadContentRunnable(ResultFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
            owner.loadContent(true);
    }
}
