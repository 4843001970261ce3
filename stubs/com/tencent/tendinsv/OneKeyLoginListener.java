package com.tencent.tendinsv;

/**
 * Part of the stand-in for the carrier one-key sign-in SDK (see OneKeyLoginManager): the answer
 * to init, getPhoneInfo and loginAuth, a code and a JSON text.
 */
public interface OneKeyLoginListener {
    void onResult(int code, String result);
}
