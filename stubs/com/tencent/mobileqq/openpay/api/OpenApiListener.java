package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/** Stand-in for the QQ wallet SDK's answer listener: gets the wallet's answer read by IOpenApi.handleIntent. */
public interface OpenApiListener {
    void onOpenResponse(PayResponse response);
}
