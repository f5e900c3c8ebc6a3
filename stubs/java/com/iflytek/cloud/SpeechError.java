// Stand-in for the speech SDK's error: the platform TextToSpeech's error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private int mErrorCode;

    public SpeechError(int errorCode) {
        super("语音合成错误：" + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
