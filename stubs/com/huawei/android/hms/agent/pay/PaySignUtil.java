// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.entity.pay.PayReq;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PaySignUtil {
	/** A SHA-256 hex over the request's fields and the key. */
	public static String calculateSignString(PayReq req, String privKey) {
		try {
			// The real util makes an RSA signature with privKey, not a hash.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((req + privKey).getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch(NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
