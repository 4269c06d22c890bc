/*
 * Holds a single int count, fixed at construction, and 0 with the no-arg constructor.
 */
package com.tordavel.app.option;

public class Counter {

    private int count;

    public Counter() {
    }

    public Counter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
