// Stand-in for the speech SDK's synthesizer: speaks through the platform's TextToSpeech and reports to the listener on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.iflytek.cloud.b.a;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Values given to setParameter are only kept for getParameter and change nothing in the speech,
 * and the options overload ignores its argument beyond a null check. The iFlytek SDK's parameters
 * choose the voice, speed and volume.
 */
public class SpeechSynthesizer {

    private static SpeechSynthesizer sSynthesizer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private TextToSpeech mTts;
    private SynthesizerListener mListener;
    private String mText;
    private boolean mPaused;
    private int mUtterance;

    private SpeechSynthesizer(Context context, final InitListener listener) {
        mTts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mTts.setLanguage(Locale.CHINA);
                }
                if (listener != null) {
                    listener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
                }
            }
        });
        // Only the start and end of an utterance reach the listener. onBufferProgress,
        // onSpeakProgress and onEvent are never called, while the SDK reports progress through
        // them.
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                post(utteranceId, null, true);
            }

            @Override
            public void onDone(String utteranceId) {
                post(utteranceId, null, false);
            }

            @Override
            public void onError(String utteranceId) {
                post(utteranceId, new SpeechError(TextToSpeech.ERROR), false);
            }
        });
    }

    /**
     * Tells the listener of the current utterance, on the main thread; older utterances are not reported.
     */
    private void post(final String utteranceId, final SpeechError error, final boolean begin) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || !String.valueOf(mUtterance).equals(utteranceId)) {
                    return;
                }
                if (begin) {
                    mListener.onSpeakBegin();
                } else {
                    mListener.onCompleted(error);
                }
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        sSynthesizer = new SpeechSynthesizer(context, listener);
        return sSynthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return sSynthesizer;
    }

    public String getParameter(String key) {
        return mParams.get(key);
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    public boolean setParameter(a options) {
        return options != null;
    }

    private HashMap<String, String> nextUtterance(SynthesizerListener listener) {
        mListener = listener;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(++mUtterance));
        return params;
    }

    /**
     * Returns 0 when the text was queued, else the platform's error code.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        mText = text;
        mPaused = false;
        return mTts.speak(text, TextToSpeech.QUEUE_FLUSH, nextUtterance(listener));
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return mTts.synthesizeToFile(text, nextUtterance(listener), uri);
    }

    public boolean isSpeaking() {
        return mTts.isSpeaking();
    }

    /**
     * The platform engine cannot pause, so pausing stops and resuming speaks the text again.
     */
    public void pauseSpeaking() {
        if (mText != null && !mPaused) {
            mPaused = true;
            mUtterance++;
            mTts.stop();
            if (mListener != null) {
                mListener.onSpeakPaused();
            }
        }
    }

    public void resumeSpeaking() {
        if (mPaused) {
            mPaused = false;
            mTts.speak(mText, TextToSpeech.QUEUE_FLUSH, nextUtterance(mListener));
            if (mListener != null) {
                mListener.onSpeakResumed();
            }
        }
    }

    public void stopSpeaking() {
        mText = null;
        mPaused = false;
        mUtterance++;
        mTts.stop();
    }

    public boolean destroy() {
        mTts.stop();
        mTts.shutdown();
        if (sSynthesizer == this) {
            sSynthesizer = null;
        }
        return true;
    }
}
