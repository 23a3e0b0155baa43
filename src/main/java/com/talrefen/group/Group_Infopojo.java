/*
 * Holds one group's display data: its name, id, picture and thumbnail URLs and local paths, admin,
 * mute flag, date and a user name. Each field has a plain getter and setter.
 */
package com.talrefen.group;

public class Group_Infopojo
{
/**
 * All fields are package-private Strings. Any field that no constructor or setter assigns stays
 * null.
 */
String group_name,group_id,group_picurl,group_admin,is_mute,date,group_picpath,
group_pic_thumburl,group_pic_thumbpath,username;

/**
 * Set only by the second constructor or by the setter. The first constructor leaves it null.
 */
public String getUsername() {
	return username;
}
public void setUsername(String username) {
	this.username = username;
}
/**
 * The parameter order is picurl, picpath, thumburl, thumbpath, which differs from the field
 * declaration order, so callers must follow this signature. username stays null.
 */
public Group_Infopojo(String group_name, String group_id,
		String group_picurl, String group_picpath, String group_pic_thumburl,
		String group_pic_thumbpath, String group_admin, String is_mute,
		String date) {
	super();
	this.group_name = group_name;
	this.group_id = group_id;
	this.group_picurl = group_picurl;
	this.group_picpath = group_picpath;
	this.group_pic_thumburl = group_pic_thumburl;
	this.group_pic_thumbpath = group_pic_thumbpath;
	this.group_admin = group_admin;
	this.is_mute = is_mute;
	this.date = date;
}
/**
 * Leaves group_id, is_mute and date null. The last argument goes into username.
 */
public Group_Infopojo(String group_name, String group_picurl,
		String group_picpath, String group_pic_thumburl,
		String group_pic_thumbpath, String group_admin, String user_nm) {
	super();
	this.group_name = group_name;
	this.group_picurl = group_picurl;
	this.group_picpath = group_picpath;
	this.group_pic_thumburl = group_pic_thumburl;
	this.group_pic_thumbpath = group_pic_thumbpath;
	this.group_admin = group_admin;
	this.username = user_nm;
}

public String getGroup_name() {
	return group_name;
}
public void setGroup_name(String group_name) {
	this.group_name = group_name;
}
public String getGroup_id() {
	return group_id;
}
public void setGroup_id(String group_id) {
	this.group_id = group_id;
}
public String getGroup_picurl() {
	return group_picurl;
}
public void setGroup_picurl(String group_picurl) {
	this.group_picurl = group_picurl;
}
public String getGroup_picpath() {
	return group_picpath;
}
public void setGroup_picpath(String group_picpath) {
	this.group_picpath = group_picpath;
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
public String getGroup_admin() {
	return group_admin;
}
public void setGroup_admin(String group_admin) {
	this.group_admin = group_admin;
}
public String getIs_mute() {
	return is_mute;
}
public void setIs_mute(String is_mute) {
	this.is_mute = is_mute;
}
public String getDate() {
	return date;
}
public void setDate(String date) {
	this.date = date;
}

}
