package com.braletia.chatinput.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.braletia.chatinput.model.Emoticon;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoticon codes in text as their images, sized like the text.
 */
public class EmoticonSpanBuilder {

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * The text with every code found in emoticonMap drawn as its image of size x size pixels;
     * other text, and unknown codes, stay as they are.
     */
    public static CharSequence build(Context context, String text, Map<String, Emoticon> emoticonMap, int size) {
        if (text == null) return "";
        if (emoticonMap == null || emoticonMap.isEmpty()) return text;
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Emoticon emoticon = emoticonMap.get(matcher.group());
            if (emoticon == null) continue;
            ImageSpan span = createSpan(context, emoticon, size);
            if (span != null) {
                spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * The emoticon's code carrying its image, for inserting into an input field; the code itself
     * is what is sent.
     */
    public static CharSequence build(Context context, Emoticon emoticon, int size) {
        SpannableString spannable = new SpannableString(emoticon.getCode());
        ImageSpan span = createSpan(context, emoticon, size);
        if (span != null && spannable.length() > 0) {
            spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private static ImageSpan createSpan(Context context, Emoticon emoticon, int size) {
        Bitmap bitmap = EmoticonParser.getBitmap(context, emoticon);
        if (bitmap == null) return null;
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
