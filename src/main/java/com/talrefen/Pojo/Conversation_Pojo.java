/*
 * Holds the data for one conversation entry. It covers the peer's jid, id, phone, names and
 * profile images, the latest message with its time, tag, type and delivery status, an unread value
 * kept as text, an online flag, and group identity and images. The single constructor sets every
 * field except contact_name, which starts null and changes only through its setter. compareTo
 * orders entries by chat_id, largest first, so sorting a list of them puts higher ids ahead.
 */
package com.talrefen.Pojo;

public class Conversation_Pojo implements Comparable<Conversation_Pojo> {

    /**
     * Package-private, so classes in com.talrefen.Pojo can read and write these without the
     * accessors.
     */
    String user_jid,message,message_time,message_tag,user_id,phonenumber,username,is_hieuser,is_contact,prof_pic_url,prof_pic_path,unread_msg;
    String message_delivery_status;
    /**
     * The only value compareTo reads. Entries with equal ids compare as 0 and keep their relative
     * order under a stable sort such as Collections.sort.
     */
    int chat_id;
    String msg_type;
    /**
     * Public, unlike the other fields, so any class can change it directly.
     */
    public boolean user_online;
    String prof_pic_thumburl;
    String prof_pic_thumbpath;
    /**
     * Kept as an int and returned unchanged; this class gives its values no meaning.
     */
    int is_group;
    /**
     * contact_name is the one field the constructor never assigns. prof_update_date is filled from
     * the constructor's last parameter, named date.
     */
    String group_jid,group_name,group_url,group_thumburl,group_imgpath,group_thumbpath,contact_name,prof_update_date;

    public String getProf_update_date() {
        return prof_update_date;
    }

    public void setProf_update_date(String prof_update_date) {
        this.prof_update_date = prof_update_date;
    }

    public String getGroup_url() {
        return group_url;
    }

    public void setGroup_url(String group_url) {
        this.group_url = group_url;
    }

    public String getGroup_thumburl() {
        return group_thumburl;
    }

    public void setGroup_thumburl(String group_thumburl) {
        this.group_thumburl = group_thumburl;
    }

    public String getGroup_imgpath() {
        return group_imgpath;
    }

    public void setGroup_imgpath(String group_imgpath) {
        this.group_imgpath = group_imgpath;
    }

    public String getGroup_thumbpath() {
        return group_thumbpath;
    }

    public void setGroup_thumbpath(String group_thumbpath) {
        this.group_thumbpath = group_thumbpath;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public int getIs_group() {
        return is_group;

    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public String getGroup_jid() {
        return group_jid;
    }

    public void setGroup_jid(String group_jid) {
        this.group_jid = group_jid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getProf_pic_thumburl() {
        return prof_pic_thumburl;
    }

    public void setProf_pic_thumburl(String prof_pic_thumburl) {
        this.prof_pic_thumburl = prof_pic_thumburl;
    }

    public String getProf_pic_thumbpath() {
        return prof_pic_thumbpath;
    }

    public void setProf_pic_thumbpath(String prof_pic_thumbpath) {
        this.prof_pic_thumbpath = prof_pic_thumbpath;
    }
    @Override
    public int compareTo(Conversation_Pojo anotherID) {
        // Example: this.chat_id 5 against another entry with 9 gives 9 - 5 = 4, a positive result,
        // so this entry sorts after the one with id 9. anotherID must be non-null, or getChat_id
        // throws NullPointerException.
        int compareQuantity = anotherID.getChat_id();

        // descending order of chat id
        return compareQuantity - this.chat_id ;

    }

    public boolean isUser_online() {
        return user_online;
    }


    public void setUser_online(boolean user_online) {
        this.user_online = user_online;
    }


    /**
     * Twenty-six parameters stored by position, many of them Strings, so swapping neighbours
     * compiles and stores values in the wrong fields. The order runs: peer and message fields,
     * then chat id and message type, then online flag and thumbnails, then the group block, and
     * last the date.
     */
    public Conversation_Pojo(String u_jid, String msg, String msg_time, String msg_tag, String u_id,
                             String phonenumr, String uname, String is_hie, String is_cont,
                             String prof_url, String prof_path, String unread,String delivery_status,
                             int c_id,String mg_type,boolean is_online,String prof_thumb_url,String prof_thumb_path,
                             int is_grp,String grp_jid,String grp_nm,String grp_url,String grp_thumburl,String grp_imgpath,String grp_thumbpath,String date){

        this.user_jid=u_jid;
        this.message=msg;
        this.message_time=msg_time;
        this.message_tag=msg_tag;
        this.user_id=u_id;
        this.phonenumber=phonenumr;
        this.username=uname;
        this.is_hieuser=is_hie;
        this.is_contact=is_cont;
        this.prof_pic_url=prof_url;
        this.prof_pic_path=prof_path;
        this.unread_msg=unread;
        this.message_delivery_status=delivery_status;
        this.chat_id=c_id;
        this.msg_type=mg_type;
        this.user_online=is_online;
        this.prof_pic_thumburl=prof_thumb_url;
        this.prof_pic_thumbpath=prof_thumb_path;
        this.is_group=is_grp;
        this.group_jid=grp_jid;
        this.group_name=grp_nm;
        this.group_url=grp_url;
        this.group_thumburl=grp_thumburl;
        this.group_imgpath=grp_imgpath;
        this.group_thumbpath=grp_thumbpath;
        // The trailing date argument goes to prof_update_date. message_time comes from the third
        // argument instead.
        this.prof_update_date=date;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public int getChat_id() {
        return chat_id;
    }

    /**
     * Changing the id changes the sort position, so a list already sorted by compareTo must be
     * sorted again.
     */
    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public String getMessage_delivery_status() {
        return message_delivery_status;
    }

    public void setMessage_delivery_status(String message_delivery_status) {
        this.message_delivery_status = message_delivery_status;
    }

    public String getUnread_msg() {
        return unread_msg;
    }

    /**
     * Kept as text, so any counting needs the caller to parse it.
     */
    public void setUnread_msg(String unread_msg) {
        this.unread_msg = unread_msg;
    }

    public String getUser_jid() {
        return user_jid;
    }

    public void setUser_jid(String user_jid) {
        this.user_jid = user_jid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }

    public String getMessage_tag() {
        return message_tag;
    }

    public void setMessage_tag(String message_tag) {
        this.message_tag = message_tag;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIs_hieuser() {
        return is_hieuser;
    }

    public void setIs_hieuser(String is_hieuser) {
        this.is_hieuser = is_hieuser;
    }

    public String getIs_contact() {
        return is_contact;
    }

    public void setIs_contact(String is_contact) {
        this.is_contact = is_contact;
    }

    public String getProf_pic_url() {
        return prof_pic_url;
    }

    public void setProf_pic_url(String prof_pic_url) {
        this.prof_pic_url = prof_pic_url;
    }

    public String getProf_pic_path() {
        return prof_pic_path;
    }

    public void setProf_pic_path(String prof_pic_path) {
        this.prof_pic_path = prof_pic_path;
    }

}
