/*
 * Init callback for the synthesizer created by TtsManager.init: a result code of 0 applies the
 * voice parameters, and any other code is only logged.
 */
package com.obveren.ldy.ui.tts;

import android.util.Log;

import com.iflytek.cloud.InitListener;

class TtsInitSetupListener implements InitListener {
    final TtsManager manager;

    TtsInitSetupListener(TtsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInit(int code) {
        if (code == 0) {
            manager.setParameters();
        } else {
            Log.d(TtsManager.TAG, "tts init failed!");
        }
    }
}
