// Stand-in for the speech SDK's error: the platform TextToSpeech's error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode) {
        super("语音合成错误：" + errorCode);
    }
}
