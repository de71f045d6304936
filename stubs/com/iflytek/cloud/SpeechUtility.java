package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's setup (com.iflytek.cloud.SpeechUtility): createUtility
 * takes what it is given and does nothing more; speech goes through Android's TextToSpeech.
 */
public final class SpeechUtility {
    private SpeechUtility() {}

    /**
     * The empty body ignores params, unlike iFlytek, which sets up its SDK from them.
     */
    public static void createUtility(Context context, String params) {
    }
}
