/*
 * Keeps one shared instance holding a list of insertion-ordered maps from strings to
 * Chat_Contact_Pojo. The getter returns that live list, and the setter replaces it.
 */
package com.talrefen.Pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Chat_Contact_Hashmap {
    private static Chat_Contact_Hashmap fINSTANCE = new Chat_Contact_Hashmap();

    List<LinkedHashMap<String, Chat_Contact_Pojo>> chat_contact_hashmap = new ArrayList<>();

    /**
     * Eagerly created, so the null branch runs only if the field is cleared.
     */
    public static Chat_Contact_Hashmap getInstance() {
        if (fINSTANCE == null) {
            fINSTANCE = new Chat_Contact_Hashmap();
        }
        return fINSTANCE;
    }

    public List<LinkedHashMap<String, Chat_Contact_Pojo>> getChat_contact_hashmap() {
        return chat_contact_hashmap;
    }

    public void setChat_contact_hashmap(List<LinkedHashMap<String, Chat_Contact_Pojo>> chat_contact_hashmap) {
        this.chat_contact_hashmap = chat_contact_hashmap;
    }

}
