/*
 * Fixed set of roster group event codes. Each constant carries a string equal to its own name, and
 * roster_group_msg returns that string.
 */
package com.talrefen.group;

public enum RosterGroupTag {
	
	rostergroup_create("rostergroup_create"),
	rostergroup_change_subject("rostergroup_change_subject"),
	rostergroup_insert("rostergroup_insert"),
	rostergroup_admin("rostergroup_admin"),
	rostergroup_delete("rostergroup_delete"),
	rostergroup_profilepic_add("rostergroup_profilepic_add"),
	rostergroup_profilepic_remove("rostergroup_profilepic_remove"),;
	

	private String roster_message_code;

	RosterGroupTag(String temp) {
		roster_message_code = temp;
	}
	
	public String roster_group_msg() {
		return roster_message_code;
	}


}
