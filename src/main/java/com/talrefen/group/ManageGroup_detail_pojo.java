/*
 * Holds one group's identifier, display name and picture locations, as remote URLs and local paths
 * for both the full image and the thumbnail. The constructor sets all six values and setters can
 * replace them; nothing is checked or derived.
 */
package com.talrefen.group;

public class ManageGroup_detail_pojo {
		
	String group_name,group_pic_path,group_pic_thumbpath,group_pic_url,group_pic_thumburl,group_jid;
	
	
	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	/**
	 * Argument order differs from field order: jid, name, url, path, thumb url, thumb path, with
	 * each url before its path, so callers must pass values in exactly this order.
	 */
	public ManageGroup_detail_pojo(String u_group_jid,String u_group_name,String u_group_pic_url,String u_group_pic_path,String u_group_pic_thumburl,
			String u_group_pic_thumbpath){
		
		group_jid = u_group_jid;
		group_pic_url = u_group_pic_url;
		group_pic_path = u_group_pic_path;
		group_pic_thumburl = u_group_pic_thumburl;
		group_pic_thumbpath = u_group_pic_thumbpath;
		group_name = u_group_name;
	}

	public String getGroup_jid() {
		return group_jid;
	}
	public void setGroup_jid(String u_group_jid) {
		group_jid = u_group_jid;
	}
	public String getGroup_pic_url() {
		return group_pic_url;
	}
	public void setGroup_pic_url(String group_pic_url) {
		this.group_pic_url = group_pic_url;
	}
	public String getGroup_pic_path() {
		return group_pic_path;
	}
	public void setGroup_pic_path(String group_pic_path) {
		this.group_pic_path = group_pic_path;
	}
	public String getGroup_pic_thumburl() {
		return group_pic_thumburl;
	}
	public void setGroup_pic_thumburl(String group_pic_thumburl) {
		this.group_pic_thumburl = group_pic_thumburl;
	}
	public String getGroup_pic_thumbpath() {
		return group_pic_thumbpath;
	}
	public void setGroup_pic_thumbpath(String group_pic_thumbpath) {
		this.group_pic_thumbpath = group_pic_thumbpath;
	}
}
