package com.talrefen.Chat;

/**
 * Called by HieeService when a read receipt arrives for the local chat row id; enable is 1 when
 * the peer allows read receipts.
 */
public interface Receipt_interface {

	public void Receipt_status(int id, String pck_id, int enable);
}
