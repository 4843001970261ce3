/*
 * Order values with Lombok-generated builder and getters only; QualelioSDKPay sends every field as
 * a query parameter, uid and price as decimal text.
 */
package com.qualelio.pay;

import lombok.Builder;
import lombok.Getter;

/**
 * An order the game asks to pay, built with PayOrder.builder().
 */
@Builder
@Getter
public class PayOrder {
    private String gameOrderId;
    private String productId;
    private String productName;
    private String appid;
    private int uid;
    private int price;
    private String roleId;
    private String serverId;
    private String additionalDetail;
}
