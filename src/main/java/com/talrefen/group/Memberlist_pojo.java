package com.talrefen.group;

/**
 * One member of a group's "memberlist" in user_group_detail.php's reply.
 */
public class Memberlist_pojo {
	public String status;
	public String userid;
	public String name;
	public String email;
	public String group_admin;
	public String profil_image;
	public String profil_thumb;
}
