package com.talrefen.group;

import com.talrefen.Pojo.ChatPojo;

/**
 * A group chat row: a ChatPojo (ordered by id like it) plus the sender's name and colour.
 */
public class GroupChatPojo extends ChatPojo {

	String friendname, color;

	public GroupChatPojo(int id, String frnd_jid, String message, String msg_type,
			String msg_time, String packet_id, String date_header, String time, String time_ms,
			String msgdel, String latitude, String longitude, String friendname, String color) {
		super(id, frnd_jid, message, msg_type, msg_time, packet_id, date_header, time, time_ms,
				msgdel, latitude, longitude);
		this.friendname = friendname;
		this.color = color;
	}

	public String getFriendname() {
		return friendname;
	}

	public String getColor() {
		return color;
	}
}
