// Stand-in for PromptView's menu item (the code's obfuscated name is kept; the real one is unknown): a key and the text shown for it.
package com.fe.promptview.widget;

public class a_2 {
    private final String key;
    private final String text;

    public a_2(String key, String text) {
        this.key = key;
        this.text = text;
    }

    /** The key handed to the click callback, e.g. "delete". */
    public String getKey() {
        return key;
    }

    /** The label shown in the pop-up. */
    public String getText() {
        return text;
    }
}
