/*
 * Describes one contact and can also gather contacts in a list. set_Contact overwrites all sixteen
 * fields at once and then appends the object itself to its own user_list. The single-field setters
 * change one value without touching the list. A static instance from getInstance gives callers a
 * shared object whose list can collect entries across the app. user_online is public, so it can
 * also change without its setter.
 */
package com.talrefen.Pojo;

import java.util.ArrayList;
import java.util.List;

public class Contact_Pojo {
    /**
     * Created eagerly and returned by getInstance. Objects built with new each have their own
     * separate user_list.
     */
    private static Contact_Pojo fINSTANCE = new Contact_Pojo();
    private String user_id;
    private String username;
    private String email;
    private String phone;
    private String profile_image;
    private String thumb;
    private String is_hieeuser;
    private String is_contact;
    private String b_day, image_path;
    /**
     * Stored and returned as given, with no range check.
     */
    private int block, mute;
    public boolean user_online;
    private String add_by;
    private String phone_bookname,thumb_image_path;

    public String getThumb_image_path() {
        return thumb_image_path;
    }

    public void setThumb_image_path(String thumb_image_path) {
        this.thumb_image_path = thumb_image_path;
    }

    public String getPhone_bookname() {
        return phone_bookname;
    }

    public void setPhone_bookname(String phone_bookname) {
        this.phone_bookname = phone_bookname;
    }

    public String getAdd_by() {
        return add_by;
    }

    public void setAdd_by(String add_by) {
        this.add_by = add_by;
    }

    public boolean isUser_online() {
        return user_online;
    }

    public void setUser_online(boolean user_online) {
        this.user_online = user_online;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getB_day() {
        return b_day;
    }

    public void setB_day(String b_day) {
        this.b_day = b_day;
    }

    /**
     * The null branch runs only if the static field is cleared; creation is not synchronized.
     */
    public static Contact_Pojo getInstance() {
        if (fINSTANCE == null) {
            fINSTANCE = new Contact_Pojo();
        }
        return fINSTANCE;
    }

    /**
     * Per-object, not static, and empty at first. Only the list of the object that set_Contact is
     * called on grows.
     */
    public List<Contact_Pojo> user_list = new ArrayList<>();

    public List<Contact_Pojo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<Contact_Pojo> user_list) {
        this.user_list = user_list;
    }

    /**
     * Arguments map by position: birth_date to b_day, u_profile_image_path to image_path,
     * U_phonebook_name to phone_bookname and thumb_path to thumb_image_path.
     */
    public void set_Contact(String u_id, String u_name, String u_email, String u_phone, String u_profile_image,
                            String u_thumb, String u_is_hieeuser, String u_is_contact, String birth_date, String u_profile_image_path,
                            int block, int mute, boolean user_online, String add_by, String U_phonebook_name,String thumb_path) {

        this.user_id = u_id;
        this.username = u_name;
        this.email = u_email;
        this.phone = u_phone;
        this.profile_image = u_profile_image;
        this.thumb = u_thumb;
        this.is_hieeuser = u_is_hieeuser;
        this.is_contact = u_is_contact;
        this.b_day = birth_date;
        this.image_path = u_profile_image_path;
        this.block = block;
        this.mute = mute;
        this.user_online = user_online;
        this.add_by = add_by;
        this.phone_bookname = U_phonebook_name;
        this.thumb_image_path = thumb_path;

        // Appends this object itself, not a copy. For example, calling set_Contact twice on one
        // instance with names "A" then "B" leaves two list entries that are the same object, both
        // reading "B".
        user_list.add(this);
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getIs_hieeuser() {
        return is_hieeuser;
    }

    public void setIs_hieeuser(String is_hieeuser) {
        this.is_hieeuser = is_hieeuser;
    }

    public String getIs_contact() {
        return is_contact;
    }

    public void setIs_contact(String is_contact) {
        this.is_contact = is_contact;
    }



}
