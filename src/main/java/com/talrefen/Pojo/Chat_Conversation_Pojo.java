/*
 * Carries the same four strings as Chat_Contact_Pojo, field for field. The constructor sets them,
 * and setters can change them later.
 */
package com.talrefen.Pojo;

public class Chat_Conversation_Pojo {
    String user_name,user_last_conv,date,user_prof_pic;

    /**
     * All four parameters are Strings stored by position. Swapping two of them compiles and
     * silently files values under the wrong fields.
     */
    public Chat_Conversation_Pojo(String u_name,String u_last_conv,String date,String user_prof_pic){

        this.user_name =u_name;
        this.user_last_conv=u_last_conv;
        this.date =date;
        this.user_prof_pic=user_prof_pic;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_last_conv() {
        return user_last_conv;
    }

    public void setUser_last_conv(String user_last_conv) {
        this.user_last_conv = user_last_conv;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUser_prof_pic() {
        return user_prof_pic;
    }

    public void setUser_prof_pic(String user_prof_pic) {
        this.user_prof_pic = user_prof_pic;
    }
}
