/*
 * A text span that subclasses UnderlineSpan but switches underlining off whenever its text is
 * drawn.
 */
package com.tordavel.app.views;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 说明:取消下划线
 */
public class NoUnderlineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
    }
}
