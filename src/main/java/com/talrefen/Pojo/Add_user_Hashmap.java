/*
 * Keeps one process-wide instance holding a list of Adduser_pojo entries and a list of
 * insertion-ordered maps from strings to such lists, reached through getters and setters.
 */
package com.talrefen.Pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Add_user_Hashmap {
    private static Add_user_Hashmap fINSTANCE = new Add_user_Hashmap();
    List<Adduser_pojo> list_pojo = new ArrayList<>();
    List<LinkedHashMap<String, List<Adduser_pojo>>> chat_contact_hashmap = new ArrayList<>();

    /**
     * The instance is built eagerly, so the null branch runs only if the static field is cleared;
     * creation is not synchronized.
     */
    public static Add_user_Hashmap getInstance() {
        if (fINSTANCE == null) {
            fINSTANCE = new Add_user_Hashmap();
        }
        return fINSTANCE;
    }

    /**
     * Returns the live list, so changes made through it are seen by every caller. setList_pojo
     * swaps in a new list, and earlier references keep the old one.
     */
    public List<Adduser_pojo> getList_pojo() {
        return list_pojo;
    }

    public void setList_pojo(List<Adduser_pojo> list_pojo) {
        this.list_pojo = list_pojo;
    }

    public List<LinkedHashMap<String, List<Adduser_pojo>>> getChat_contact_hashmap() {
        return chat_contact_hashmap;
    }

    public void setChat_contact_hashmap(List<LinkedHashMap<String, List<Adduser_pojo>>> chat_contact_hashmap) {
        this.chat_contact_hashmap = chat_contact_hashmap;
    }

}
