// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
	public String amount;
	public String productName;
	public String productDesc;
	public String applicationID;
	public String requestId;
	public String merchantId;
	public int sdkChannel;
	public String url;
	public String currency;
	public String country;
	public String urlVer;
	public String sign;
	public String serviceCatalog;
	public String merchantName;

	@Override
	public String toString() {
		return "PayReq{amount=" + amount + ", productName=" + productName + ", productDesc=" + productDesc
				+ ", applicationID=" + applicationID + ", requestId=" + requestId + ", merchantId=" + merchantId
				+ ", sdkChannel=" + sdkChannel + ", url=" + url + ", currency=" + currency + ", country=" + country
				+ ", urlVer=" + urlVer + ", sign=" + sign + ", serviceCatalog=" + serviceCatalog + ", merchantName=" + merchantName + "}";
	}
}
