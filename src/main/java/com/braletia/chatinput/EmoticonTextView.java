/*
 * Text view that shows message text with emoticons rendered as spans. Tokens are resolved against
 * the map given through setEmoticonMap, so that map is set before setContent.
 */
package com.braletia.chatinput;

import android.content.Context;
import android.util.AttributeSet;

import com.braletia.chatinput.model.Emoticon;
import com.braletia.chatinput.util.EmoticonSpanBuilder;

import java.util.Map;

public class EmoticonTextView extends android.support.v7.widget.AppCompatTextView {
    private Map<String, Emoticon> emoticonMap;

    public EmoticonTextView(Context context) {
        this(context, null);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setContent(String content){
        if(emoticonMap==null) new RuntimeException("emoticonMap is not null");
        // The spans are built at the view's current text size, so changing the size afterwards
        // does not rescale emoticons already shown.
        setText(EmoticonSpanBuilder.build(getContext(), content,emoticonMap, (int) getTextSize()));
    }

    public void setEmoticonMap(Map<String, Emoticon> emoticonMap) {
        this.emoticonMap = emoticonMap;
    }
}
