package com.dalberix.huangjiayihao.library.common.network;

/**
 * Answer of one backend call, delivered on the main thread. getResultClass names the gson type of
 * the envelope's result.
 */
public abstract class YFAjaxCallBack<T> {

    public abstract Class<?> getResultClass();

    public abstract void onReceiveData(T data, String msg);

    public abstract void onReceiveError(String data, String msg);
}
