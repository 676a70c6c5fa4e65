// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.hms.support.api.pay;

/**
 * Empty here, unlike HMS, whose PayResultInfo carries a payment's return code, order ID and
 * signature.
 */
public class PayResultInfo {
}
