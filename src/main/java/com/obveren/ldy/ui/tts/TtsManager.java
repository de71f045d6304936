/*
 * Wraps one SpeechSynthesizer behind a lazily created singleton. init creates the synthesizer
 * early with a listener that only sets parameters. speak creates the synthesizer on demand and
 * defers the first utterance to the init callback; once a synthesizer exists, it speaks at once.
 * The manager is also the synthesizer listener and uses the speak-begin and completion callbacks
 * to keep the completed flag up to date.
 */
package com.obveren.ldy.ui.tts;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class TtsManager implements SynthesizerListener {
    static final String TAG = TtsManager.class.getSimpleName();

    private Context context;

    SpeechSynthesizer synthesizer;

    /**
     * True when idle: onSpeakBegin clears it, and onCompleted sets it again whether or not an
     * error is passed.
     */
    boolean completed = true;

    public static TtsManager instance;

    public static TtsManager getInstance(Context context) {
        if (instance == null) {
            // The context from the first caller is kept for every later call.
            instance = new TtsManager(context);
        }
        return instance;
    }

    TtsManager(Context context) {
        this.context = context;
    }

    public void init() {
        synthesizer = SpeechSynthesizer.createSynthesizer(context, new TtsInitSetupListener(this));
    }

    public void speak(String text) {
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.createSynthesizer(context, new TtsInitSpeakListener(this, text));
        } else {
            synthesizer.startSpeaking(text, this);
        }
    }

    // 发音人、语速、音量、音调均取自字符串资源
    final void setParameters() {
        // Both init listeners call this after a success code, before any speaking they start.
        synthesizer.setParameter("voice_name", context.getString(2131099723));
        synthesizer.setParameter("speed", context.getString(2131099729) + "");
        synthesizer.setParameter("volume", context.getString(2131099730) + "");
        synthesizer.setParameter("pitch", context.getString(2131099728) + "");
    }

    @Override
    public void onBufferProgress(int progress, int beginPos, int endPos, String info) {

    }

    @Override
    public void onCompleted(SpeechError error) {
        completed = true;
    }

    @Override
    public void onEvent(int id, int arg1, int arg2, Bundle bd) {
    }

    @Override
    public void onSpeakBegin() {
        completed = false;
    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakProgress(int progress, int beginPos, int endPos) {

    }

    @Override
    public void onSpeakResumed() {

    }

}
