/*
 * Names the two push providers, each with its code string.
 */
package com.jy.wuliu.push;

public enum PushVendor {
	HUAWEI("HUAWEI"), JPUSH("JPUSH");

	public final String code;

	PushVendor(String code) {
		this.code = code;
	}
}
