/*
 * Composite chat input bar that switches among three modes: typing with the soft keyboard, picking
 * from the emoticon panel, and holding the voice button. The selected state of the voice and
 * emoticon toggles records the current mode. The shared click listener reads that state to choose
 * showKeyboardInput, showEmoticonPanel or showVoicePanel, and each of these sets visibility,
 * toggle state and the keyboard together. Emoticon taps flow through emoticonCallback into the
 * edit text, and the send button hands trimmed text to the listener set by setCallback. The
 * keyboard height measured in bindRootView is stored through the voice button's int preference and
 * read back at construction to size the emoticon panel.
 */
package com.braletia.chatinput;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.braletia.chatinput.model.Emoticon;
import com.braletia.chatinput.voice.VoiceButton;

/**
 * 聊天输入框
 */
public class ChatInput extends FrameLayout {
    /**
     * The selected flags of voiceToggle and emoticonToggle are the only record of which mode is
     * active, so every mode switch must keep them consistent.
     */
    private ImageView voiceToggle, emoticonToggle, sendButton;
    private EmoticonEditText editText;
    private EmoticonLayout emoticonLayout;
    private VoiceButton voiceButton;
    private Drawable chatInputBackground;
    private Drawable voiceSelector;
    /**
     * Pixel height of the soft keyboard, loaded from the stored preference in initView and
     * overwritten on every layout pass by bindRootView's listener; zero or less means it is not
     * known yet.
     */
    private int realKeyboardHeight;//键盘高度
    private int contentColor;
    private int hintColor;
    private int expressionIcon;
    private int sendIcon;
    private int backgroundColor;
    private ChatInputListener listener;

    /**
     * One listener serves all four clickable views and dispatches on the view id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_send) {
                // Trimming means whitespace-only input sends nothing. The field is not cleared
                // here, so callers reset it through setContent if needed.
                String content = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(content) && listener != null) {
                    listener.onSend(content);
                }
            } else if (v.getId() == R.id.iv_voice) {
                // A selected voice toggle means voice mode is showing, so a second press goes back
                // to the keyboard.
                if (voiceToggle.isSelected()) {
                    showKeyboardInput();
                } else {
                    showVoicePanel();
                }
            } else if (v.getId() == R.id.iv_emoticon) {
                // A second press on a selected emoticon toggle returns to the keyboard.
                // showEmoticonPanel does not touch this toggle, so it is selected here before the
                // panel opens.
                if (emoticonToggle.isSelected()) {
                    showKeyboardInput();
                    emoticonToggle.setSelected(false);
                } else {
                    emoticonToggle.setSelected(true);
                    showEmoticonPanel();
                }
                // Both branches leave the edit text visible, so voice mode is never active
                // afterwards and its toggle is cleared either way.
                voiceToggle.setSelected(false);
            } else if (v.getId() == R.id.et_content) {
                Log.i("chatinput","");
                showKeyboardInput();
            }
        }
    };

    public ChatInput(Context context) {
        this(context, null);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors arrive here, so inflation and attribute reading happen exactly
        // once per instance.
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_input, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatInput, defStyleAttr, 0);
        voiceSelector = a.getDrawable(R.styleable.ChatInput_selector_voice);
        chatInputBackground = a.getDrawable(R.styleable.ChatInput_shape_chat_input);
        // Each colour and icon has a resource default, so these values are always applied below;
        // the two drawables have no default and may be null.
        hintColor = a.getColor(R.styleable.ChatInput_content_hint_color, context.getResources().getColor(R.color.title_color));
        contentColor = a.getColor(R.styleable.ChatInput_content_color, context.getResources().getColor(R.color.title_color));
        expressionIcon = a.getResourceId(R.styleable.ChatInput_icon_expression, R.mipmap.icon_expression);
        sendIcon = a.getResourceId(R.styleable.ChatInput_icon_send, R.mipmap.icon_send);
        backgroundColor = a.getColor(R.styleable.ChatInput_main_background_color, context.getResources().getColor(R.color.white_normal));

        editText = (EmoticonEditText) rootView.findViewById(R.id.et_content);
        editText.setOnClickListener(clickListener);

        voiceToggle = (ImageView) findViewById(R.id.iv_voice);
        voiceToggle.setOnClickListener(clickListener);

        voiceButton = (VoiceButton) findViewById(R.id.btn_voice);
        // The stored height must be read before adjustEmoticonLayoutHeight runs two steps later,
        // which depends on it.
        realKeyboardHeight = voiceButton.getIntPref("realKeyboardHeight");

        emoticonLayout = (EmoticonLayout) rootView.findViewById(R.id.el_emoticon);
        emoticonLayout.setCallback(emoticonCallback);
        adjustEmoticonLayoutHeight();

        emoticonToggle = (ImageView) findViewById(R.id.iv_emoticon);
        emoticonToggle.setOnClickListener(clickListener);

        sendButton = (ImageView) findViewById(R.id.iv_send);
        sendButton.setOnClickListener(clickListener);

        // A missing drawable attribute leaves the image or background from the inflated layout in
        // place.
        if (voiceSelector != null) {
            voiceToggle.setImageDrawable(voiceSelector);
        }

        if (chatInputBackground!=null){
            editText.setBackground(chatInputBackground);
        }

        rootView.findViewById(R.id.rootview).setBackgroundColor(backgroundColor);

        emoticonToggle.setImageResource(expressionIcon);
        sendButton.setImageResource(sendIcon);

        editText.setTextColor(contentColor);
        editText.setHintTextColor(hintColor);
    }

    private void adjustEmoticonLayoutHeight() {
        // When a height is known, for example 830 px, the panel gets that exact height so it takes
        // the space the keyboard had; otherwise the layout's own height stays. This only runs from
        // initView, so a height measured later takes effect when the view is next created.
        if (realKeyboardHeight > 0) {
            ViewGroup.LayoutParams layoutParams = emoticonLayout.getLayoutParams();
            layoutParams.height = realKeyboardHeight;
            emoticonLayout.setLayoutParams(layoutParams);
        }
    }

    private EmoticonLayout.EmoticonLayoutListener emoticonCallback = new EmoticonLayout.EmoticonLayoutListener() {
        @Override
        public void onEmoticonClick(Emoticon emoticon) {
            // The emoticon is inserted at the cursor; the delete cell sends a backspace to the
            // edit text instead of removing text directly.
            editText.insertEmoticon(emoticon);
        }

        @Override
        public void onDeleteClick() {
            editText.deleteEmoticon();
        }
    };

    /**
     * show soft keyboard input method
     */
    private void showKeyboardInput() {
        // Both panels are hidden and both toggles cleared before the keyboard is requested, so no
        // panel stays behind the keyboard.
        voiceButton.setVisibility(GONE);
        emoticonLayout.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        voiceToggle.setSelected(false);
        emoticonToggle.setSelected(false);
        showSoftKeyboard();
    }

    /**
     * show emoticon panel
     */
    private void showEmoticonPanel() {
        // Unlike hideSoftKeyboard, this hides the keyboard without removing focusability, so the
        // edit text keeps its cursor for inserting emoticons.
        voiceButton.setVisibility(GONE);
        emoticonLayout.setVisibility(VISIBLE);
        editText.setVisibility(VISIBLE);
        voiceToggle.setSelected(false);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * show speech button to recording
     */
    private void showVoicePanel() {
        // Voice mode hides the edit text and clears its focusability, so the keyboard cannot come
        // back until another mode is chosen.
        voiceButton.setVisibility(VISIBLE);
        emoticonLayout.setVisibility(GONE);
        editText.setVisibility(GONE);
        voiceToggle.setSelected(true);
        emoticonToggle.setSelected(false);
        hideSoftKeyboard();
    }

    /**
     * 打开键盘
     */
    private void showSoftKeyboard() {
        Log.i("chatinput","");
        // Focusability has to be restored first because hideSoftKeyboard removes it, and
        // requestFocus fails on a view that cannot take focus; showSoftInput then needs the edit
        // text to hold focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        // The callback fires right after the request, not when the keyboard has actually appeared.
        if (listener!=null){
            listener.onKeyboardShown();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        // With focusable-in-touch-mode off, the next tap on the edit text fires its click listener
        // instead of just taking focus, which is how a tap reopens the keyboard.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 隐藏输入面板和表情控件
     */
    public void hideAllPanels() {
        // Only the keyboard and emoticon panel are closed; the toggles and voice mode are left as
        // they are.
        hideSoftKeyboard();
        if (emoticonLayout.isShown()) {
            emoticonLayout.setVisibility(GONE);
        }
    }

    /**
     * 监听键盘高度
     */
    public void bindRootView(final AppCompatActivity activity, final View view) {
        // The listener is added only while no height is stored. It stays attached until a reading
        // larger than the navigation bar is seen, then removes itself and saves the value. Each
        // call while the height is unknown adds another listener.
        Log.i("chatinput","realKeyboardHeight:"+realKeyboardHeight);
        if (realKeyboardHeight <= 0) {
            final View decorView = activity.getWindow().getDecorView();
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        private int statusBarHeight;
                        private int navigationBarHeight;

                        @Override
                        public void onGlobalLayout() {
                            Rect winRect = new Rect();
                            view.getWindowVisibleDisplayFrame(winRect);
                            //计算出键盘的高度
                            int keyBoardHeight = decorView.getRootView().getHeight() - (winRect.bottom - winRect.top);
                            if (keyBoardHeight > 100) {//大于100证明键盘是显示状态
                                statusBarHeight = 0;
                            }
                            try {
                                // Status and navigation bar sizes come from the platform's
                                // internal dimen ids through reflection. If this fails, the stack
                                // trace is printed and the fields keep their earlier values, which
                                // start at zero.
                                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                                Object dimenInstance = dimenClass.newInstance();
                                int statusBarResId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
                                statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
                                int navigationBarResId = Integer.parseInt(dimenClass.getField("navigation_bar_height").get(dimenInstance).toString());
                                navigationBarHeight = getResources().getDimensionPixelSize(navigationBarResId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Example with the keyboard closed: root 1920, visible frame 72 to
                            // 1776, so 1920 minus 1704 is 216, minus a 72 status bar gives 144.
                            // That equals a 144 navigation bar, so nothing is saved and listening
                            // continues. The field is updated even then.
                            realKeyboardHeight = keyBoardHeight - statusBarHeight;
                            // 键盘收起时只剩导航栏的高度，不当作键盘高度保存
                            if (realKeyboardHeight > navigationBarHeight) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Saved under the same key that initView reads, so later instances
                                // size the emoticon panel from it.
                                voiceButton.putIntPref("realKeyboardHeight", realKeyboardHeight);
                            }
                            Log.i("chatinput","keyboard height(单位像素) = " + realKeyboardHeight);
                        }
                    });
        }
    }

    /**
     * 设置文本内容
     */
    public void setContent(String text) {
        // Replaces the whole text of the edit text, for example to clear it after onSend.
        editText.setText(text);
    }


    public void setCallback(ChatInputListener callback) {
        this.listener = callback;
    }

    public void setAudioCachePath(Activity activity, String pathPfix) {
        // Only forwards the activity and path prefix to the voice button.
        voiceButton.init(activity, pathPfix);
    }

    public void setVoiceListener(VoiceButton.VoiceListener voiceListener) {
        voiceButton.setVoiceListener(voiceListener);
    }

    /**
     * onSend receives only trimmed, non-empty text; onKeyboardShown is called after each keyboard
     * request made by showSoftKeyboard.
     */
    public interface ChatInputListener {
        void onSend(String content);
        void onKeyboardShown();
    }
}
