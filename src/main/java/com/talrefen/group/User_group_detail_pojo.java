package com.talrefen.group;

import java.util.List;

/**
 * One entry of the "addgroup" array that user_group_detail.php returns.
 */
public class User_group_detail_pojo {
	public String status;
	public String count;
	public String group_id;
	public String group_name;
	public String group_jid;
	public String group_image;
	public String group_thumb;
	public String date;
	public List<Memberlist_pojo> memberlist;
}
