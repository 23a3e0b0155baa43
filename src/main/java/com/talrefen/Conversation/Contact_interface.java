/*
 * Callbacks for a contact fetch: a start with the user count, success or no-user results with the
 * list, and failure.
 */
package com.talrefen.Conversation;

import com.talrefen.Pojo.Contact_Pojo;

import java.util.List;

public interface Contact_interface {
    public void onStart_Contactfetch(int user_count);
    public void onSuccessfully_Contactfetched(int user_count,List<Contact_Pojo> contact_list);
    public void no_user_found(int user_count,List<Contact_Pojo> contact_list);
    public void onFailed_Contactfetched();
}
