/*
 * Wraps one SpeechSynthesizer behind a shared instance and forwards speaking, pausing, resuming,
 * parameter and file-synthesis calls to it. init must run before any instance method, because each
 * of them dereferences mTts, which stays null until then. destroy stops and releases the
 * synthesizer. The context given to init must be an Activity, since it is cast to one for the
 * installer.
 */
package com.dalberix.huangjiayihao.driver.utils;

import android.app.Activity;
import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.b.a;
import com.dalberix.huangjiayihao.driver.bean.OrderOnGoing;

public class SpeechUtil {

    private static SpeechUtil sSpeechUtil;
    /**
     * 语音合成——开始
     */
    //合成对象.
    private SpeechSynthesizer mTts;

    //安装
    ApkInstaller mInstaller;
    /**
     * 语音合成——结束
     */

    /**
     * 语音初始化监听器.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards; it
     * does not run init.
     */
    public static SpeechUtil create(){
        if(sSpeechUtil == null){
            sSpeechUtil = new SpeechUtil();
        }
        return sSpeechUtil;
    }
    /**
     * 初始化
     */
    public void init(Context context) {
        // 初始化语音合成对象.
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        //安装
        mInstaller = new ApkInstaller((Activity) context);
    }

    /**
     * 销毁语音对象
     */
    public void destroy() {
        // Playback is stopped before the synthesizer is released; calling this before init throws
        // because mTts is null.
        mTts.stopSpeaking();
        // 退出时释放连接
        mTts.destroy();
        // 不再持有初始化它的界面
        mInstaller = null;
    }

    /**
     * Static and independent of mTts, so it works without init, and the synthesizer it returns is
     * not stored here.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return SpeechSynthesizer.createSynthesizer(context, listener);
    }

    public String getParameter(String key) {
        return mTts.getParameter(key);
    }

    /**
     * Also static and does not read mTts, so the result may differ from the synthesizer that init
     * created.
     */
    public static SpeechSynthesizer getSynthesizer() {
        return SpeechSynthesizer.getSynthesizer();
    }

    public boolean isSpeaking() {
        return mTts.isSpeaking();
    }

    public void pauseSpeaking() {
        mTts.pauseSpeaking();
    }

    public void resumeSpeaking() {
        mTts.resumeSpeaking();
    }

    public boolean setParameter(String key, String value) {
        return mTts.setParameter(key, value);
    }

    /**
     * Hands the engine's int result code straight back to the caller without checking it.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        return mTts.startSpeaking(text, listener);
    }

    public void stopSpeaking() {
        mTts.stopSpeaking();
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return mTts.synthesizeToUri(text, uri, listener);
    }

    public boolean setParameter(a options) {
        return mTts.setParameter(options);
    }

    public static String generateSpeechString(OrderOnGoing orderOnGoing) {
        return "";
    }
}
