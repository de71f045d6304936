package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's error (com.iflytek.cloud.SpeechError): the error code of
 * a failed utterance.
 */
public class SpeechError extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The code only goes into the message, while iFlytek's SpeechError also returns it through
     * getErrorCode.
     */
    public SpeechError(int code) {
        super("speech error " + code);
    }
}
