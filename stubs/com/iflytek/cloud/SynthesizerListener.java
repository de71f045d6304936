package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek speech SDK's synthesizer listener (com.iflytek.cloud.SynthesizerListener).
 */
public interface SynthesizerListener {
    /**
     * This stub's synthesizer never calls this, unlike iFlytek's, which reports buffering
     * progress.
     */
    void onBufferProgress(int progress, int beginPos, int endPos, String info);

    void onCompleted(SpeechError error);

    void onEvent(int id, int arg1, int arg2, Bundle bd);

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakProgress(int progress, int beginPos, int endPos);

    void onSpeakResumed();
}
