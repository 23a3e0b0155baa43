/*
 * Keeps one shared instance holding a list of insertion-ordered maps from strings to Contact_Pojo.
 * The getter returns the live list. The setter replaces it, so older references stop tracking it.
 */
package com.talrefen.Pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Contact_Hashmap {
    private static Contact_Hashmap fINSTANCE = new Contact_Hashmap();

    List<LinkedHashMap<String, Contact_Pojo>> contact_hashmap = new ArrayList<>();

    public static Contact_Hashmap getInstance() {
        if (fINSTANCE == null) {
            fINSTANCE = new Contact_Hashmap();
        }
        return fINSTANCE;
    }

    public List<LinkedHashMap<String, Contact_Pojo>> getContact_hashmap() {
        return contact_hashmap;
    }


    public void setContact_hashmap(List<LinkedHashMap<String, Contact_Pojo>> contact_hashmap) {
        this.contact_hashmap = contact_hashmap;
    }
}
