package com.talrefen.Registration;

/**
 * One entry of the devicetoken and deletedevicetoken replies.
 */
public class Device_reg {
	String status;

	public String getStatus() {
		return status;
	}
}
