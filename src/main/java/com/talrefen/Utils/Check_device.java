/*
 * One-constant enum pairing Device_X with a code string read through get_device_code.
 */
package com.talrefen.Utils;

public enum Check_device
{
	Device_X("Xiaomi");
	private String device_code;
	private Check_device(String device_code) {
		this.device_code = device_code;
	}
	public String get_device_code() {
		return device_code;
	}
}
