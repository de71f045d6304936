/*
 * Init callback used when speak finds no synthesizer yet: on code 0 it applies the parameters and
 * then speaks the text saved from that call; otherwise it logs, and the text is dropped.
 */
package com.obveren.ldy.ui.tts;

import android.util.Log;

import com.iflytek.cloud.InitListener;

class TtsInitSpeakListener implements InitListener {
    final TtsManager manager;
    final String text;

    TtsInitSpeakListener(TtsManager manager, String text) {
        this.manager = manager;
        this.text = text;
    }

    @Override
    public void onInit(int code) {
        if (code == 0) {
            manager.setParameters();
            manager.synthesizer.startSpeaking(text, manager);
        } else {
            Log.d(TtsManager.TAG, "tts init failed!");
        }
    }
}
