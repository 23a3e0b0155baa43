/*
 * Public fields named after the reply's keys, with getters that return them as they are. status
 * has no getter and is read directly as a field.
 */
package com.talrefen.group;

/**
 * One entry of the "removemember" array that removemember.php returns.
 */
public class Group_delete_responce {
	public String status;
	public String message;
	public String group_jid;
	public String newgroupownerid;
	public String newowneremail;

	public String getMessage() {
		return message;
	}

	public String getGroup_jid() {
		return group_jid;
	}

	public String getNewgroupownerid() {
		return newgroupownerid;
	}

	public String getNewowneremail() {
		return newowneremail;
	}
}
