package com.talrefen.Chat;

import android.content.Context;

/**
 * Read receipt for one message received while its chat is open: the receipt is sent the same way
 * as Sendread_receipt sends stored ones, and the row becomes READ_RECEIPT.
 */
public class Read_receipt extends Sendread_receipt {

	public Read_receipt(Context con) {
		super(con);
	}

	public String send_receptmsg(String from_jid, String pck_id, int db_id) {
		return send_to_user_message(db_id, from_jid, pck_id);
	}
}
