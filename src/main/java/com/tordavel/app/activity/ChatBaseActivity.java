/*
 * Base activity for chat screens; it only forwards onCreateContent to BaseActivity.
 */
package com.tordavel.app.activity;

import android.os.Bundle;

import com.tordavel.app.app.BaseActivity;

/**
 * 聊天的Activity基类
 */
public class ChatBaseActivity extends BaseActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
    }
}
