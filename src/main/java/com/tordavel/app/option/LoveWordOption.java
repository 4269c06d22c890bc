/*
 * Pairs display text with an int value, as used for the number options; the no-arg constructor
 * leaves text null and value 0, and no setters exist.
 */
package com.tordavel.app.option;

public class LoveWordOption {

    private String text;
    private int value;

    public LoveWordOption() {
    }

    public LoveWordOption(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
