/*
 * AppCompat edit text that the chat input bar's emoticon panel writes into. It inserts an emoticon
 * span built by EmoticonSpanBuilder at the cursor, and it deletes by simulating a backspace press.
 */
package com.braletia.chatinput;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.braletia.chatinput.model.Emoticon;
import com.braletia.chatinput.util.EmoticonSpanBuilder;

public class EmoticonEditText extends android.support.v7.widget.AppCompatEditText {

	public EmoticonEditText(Context context) {
		this(context, null);
	}

	public EmoticonEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
	}

	public EmoticonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
	}

	public void insertEmoticon(Emoticon emoticon){
		// If a range is selected, the emoticon goes in at its start and the selected text stays.
		int index = getSelectionStart();
		Editable editable = getEditableText();
		// The span is built at the current text size, so the image lines up with the typed
		// characters.
		CharSequence ss = EmoticonSpanBuilder.build(getContext(), emoticon, (int)getTextSize());
		editable.insert(index, ss);
	}

	public void deleteEmoticon(){
		// A soft-keyboard DEL key-down goes through the editor's normal key handling, so it
		// deletes just as a backspace press at the cursor would; no key-up is sent.
		KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		this.dispatchKeyEvent(event);
	}
}
