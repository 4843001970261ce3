/*
 * ThirdPayMgr's noticeBackSucc, noticeBackFail and noticeBackCancel forward to onSuccess, onFail
 * and onCancel of the one registered callback.
 */
package com.qualelio.pay;

import com.qualelio.taomeesdk.Error;

/**
 * What a payment reports to the game: paid (the Qualelio transaction and the game's order id),
 * failed, or cancelled by the player.
 */
public interface PayResult {
    void onSuccess(String transaction, String orderId);

    void onLastTransaction(String transaction);

    void onFail(Error error);

    void onCancel();
}
