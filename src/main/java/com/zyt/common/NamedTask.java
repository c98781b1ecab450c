package com.zyt.common;

/**
 * A task with a name that tells it apart in logs.
 */
public abstract class NamedTask implements Runnable {

    protected final String name;

    protected NamedTask(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // A logged task prints as its name.
        return name;
    }
}
