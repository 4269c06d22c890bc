/*
 * Runs the flash-talk matching screen: an animation, a current-number label and a start button. A
 * tap on the animation or the button asks for microphone permission. Once it is granted,
 * FlashPresenter looks for a voice dialog. The presenter answers through showNumber,
 * showVoiceDialog and onFlashTimeout. That last method swaps the match dialog for a failure dialog
 * when the fragment is visible.
 */
package com.tordavel.app.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.app.ui.BaseNetView;
import com.app.util.MLog;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.tordavel.app.R;
import com.tordavel.app.dialog.FlashMatchFailDialog;
import com.tordavel.app.dialog.FlashTalkMatchDialog;
import com.tordavel.app.presenter.FlashPresenter;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.view.NotifyDetailView;

import java.util.List;

public class FlashTalkFragment extends BaseNetView implements NotifyDetailView {



    private SVGAImageView svgaView;
    private SVGAParser svgaParser;
    private FlashPresenter presenter;
    private TextView numberText;
    private View contentView;

    private FlashTalkMatchDialog callDialog = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_flash_talk, null);
        setRootView(root);
        numberText=(TextView)findView(R.id.tv_current_number);
        contentView=findView(R.id.ll_content);
        // The label starts at "0" until the presenter reports a number.
        showNumber("0");

        svgaParser = new SVGAParser(getActivity());
        svgaView = (SVGAImageView) findView(R.id.svga);
        svgaParser.parse("flash_talk_voice.svga", svgaCallback);
        // Flash data is loaded as soon as the view is built. presenter must already exist, which
        // createPresenter ensures.
        presenter.loadFlash();
        return root;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Created lazily, and the same instance is returned on later calls.
        if(presenter == null) {
            presenter = new FlashPresenter(this);
        }
        return presenter;
    }

    /**
     * A parse error is only logged, which leaves the animation view blank.
     */
    private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
            com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem);
            svgaView.setImageDrawable(drawable);
            svgaView.startAnimation();
        }

        @Override
        public void onError() {
            MLog.i("dev","播放错误");
        }
    };

    @Override
    protected void initData() {
        findView(R.id.svga).setOnClickListener(clickListener);
        findView(R.id.tv_start_flash).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int i=v.getId();
            if (i==R.id.svga || i == R.id.tv_start_flash){
                // The isFastDoubleClick() check decides whether a tap starts matching, which also
                // filters out repeated taps.
                if(!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick())
                    stopPolling();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is made transparent just below, so the top padding of its height keeps
        // the content from drawing under it.
        contentView.setPadding(0,StatusBarUtil2.getStatusBarHeight(getActivity()),0,0);
        //沉浸式状态栏
        StatusBarUtil2.setTransparentStatusBar(getActivity());
    }

    /**
     * Despite its name, this method starts matching by requesting RECORD_AUDIO with request code
     * 200 and the audio rationale text.
     */
    public void stopPolling(){
        checkAndRequestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Runs for any granted request code. This fragment only issues code 200.
        presenter.loadVoiceDialog();
    }

    @Override
    public void showNumber(String number) {
        numberText.setText(number);
    }

    @Override
    public void showVoiceDialog(VoiceDialog voiceDialog) {
        // A new match dialog is built for every result, and the field keeps only the latest one.
        callDialog = new FlashTalkMatchDialog(getContext(),voiceDialog);
        callDialog.show();
    }

    @Override
    public void onFlashTimeout(Notify notify) {
        // The match dialog is closed even when the fragment is hidden. The failure dialog is shown
        // only when the fragment is visible.
        if(callDialog!=null && callDialog.isShowing()) {
            callDialog.dismiss();
            callDialog = null;
        }
        if(!isVisible()){
            return;
        }
        new FlashMatchFailDialog(getContext(),notify).show();
    }
}
