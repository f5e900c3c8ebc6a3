// Stand-in for the speech SDK's init callback: code 0 when the engine is ready, else the error code.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
