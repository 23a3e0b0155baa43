package com.talrefen.group;

/**
 * Callbacks of the open group chat: a received group message, and a pending message that was sent
 * (its packet id).
 */
public interface Message_receive {

	public void receive_message(int id, String jid, String msg, String msgtype, String date,
			String pckid, String dt_header, String time, String time_ms, String lati, String longi,
			String usernm, String clr);

	public void update_pending_msg_status(int id, String pckid);
}
