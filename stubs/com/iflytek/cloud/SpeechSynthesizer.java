package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech synthesizer (com.iflytek.cloud.SpeechSynthesizer), handing on to
 * Android's TextToSpeech. Parameters are kept; text given before the engine is ready is spoken
 * once it is. Listener calls arrive on the main thread.
 */
public class SpeechSynthesizer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final TextToSpeech tts;
    private boolean ready;
    private String pendingText;
    private SynthesizerListener pendingListener;
    private int utterances;

    private SpeechSynthesizer(Context context, final InitListener listener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                // On failure this passes on Android's TextToSpeech status rather than an iFlytek
                // error code.
                listener.onInit(ready ? 0 : status);
                if (ready && pendingText != null) {
                    startSpeaking(pendingText, pendingListener);
                    pendingText = null;
                    pendingListener = null;
                }
            }
        });
    }

    /**
     * Starts the engine; listener.onInit(0) reports that it is ready.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public void setParameter(String key, String value) {
        // Values are only stored and never read, so voice, speed or volume settings do not change
        // the speech, unlike iFlytek's synthesizer, which applies them.
        parameters.put(key, value);
    }

    /**
     * Speaks the text, replacing any utterance still playing, and reports its begin and
     * completion to the listener.
     */
    public void startSpeaking(String text, final SynthesizerListener listener) {
        if (!ready) {
            pendingText = text;
            pendingListener = listener;
            return;
        }
        final String utteranceId = "utterance" + (++utterances);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                if (utteranceId.equals(id)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeakBegin();
                        }
                    });
                }
            }

            @Override
            public void onDone(String id) {
                finish(id, null);
            }

            @Override
            public void onError(String id) {
                finish(id, new SpeechError(TextToSpeech.ERROR));
            }

            @Override
            public void onError(String id, int errorCode) {
                finish(id, new SpeechError(errorCode));
            }

            private void finish(String id, final SpeechError error) {
                if (utteranceId.equals(id)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(error);
                        }
                    });
                }
            }
        });
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), utteranceId);
    }
}
