/*
 * A plain record of public fields whose names match the keys in the reply. The getters return the
 * fields unchanged. status has no getter, so it is read directly as a field.
 */
package com.talrefen.group;

/**
 * One entry of the "addgroup" array that addgroup.php returns.
 */
public class Group_create_responce {
	public String status;
	public String message;
	public String group_id;
	public String group_jid;
	public String groupname;
	public String group_image;
	public String thumb;

	public String getMessage() {
		return message;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_jid() {
		return group_jid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getGroup_image() {
		return group_image;
	}

	public String getThumb() {
		return thumb;
	}
}
