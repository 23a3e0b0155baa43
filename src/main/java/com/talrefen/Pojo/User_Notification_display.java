/*
 * Pairs a user name with a profile path for display, both set by the constructor.
 */
package com.talrefen.Pojo;

public class User_Notification_display {
    String usernm, profile_path = "";

    public User_Notification_display(String unm, String profpath) {

        this.usernm = unm;
        // The only constructor always overwrites the field's initializer, so profile_path holds
        // whatever is passed, null included.
        this.profile_path = profpath;

    }

    public String getUsernm() {
        return usernm;
    }

    public void setUsernm(String usernm) {
        this.usernm = usernm;
    }

    public String getProfile_path() {
        return profile_path;
    }

    public void setProfile_path(String profile_path) {
        this.profile_path = profile_path;
    }
}
