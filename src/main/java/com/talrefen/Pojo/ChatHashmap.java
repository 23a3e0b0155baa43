/*
 * Keeps one shared instance holding two maps from string keys to message lists, one for ChatPojo
 * and one for GroupChatPojo. The maps are public fields and also getter/setter properties, so both
 * routes reach the same objects. HashMap keeps no key order.
 */
package com.talrefen.Pojo;

import com.talrefen.group.GroupChatPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatHashmap {
    private static ChatHashmap fINSTANCE = new ChatHashmap();
    public Map<String, ArrayList<ChatPojo>> chat_hashmap = new HashMap<>();
    public Map<String, ArrayList<GroupChatPojo>> group_chat_hashmap = new HashMap<>();

    public static ChatHashmap getInstance() {
        if (fINSTANCE == null) {
            fINSTANCE = new ChatHashmap();
        }
        return fINSTANCE;
    }


    public Map<String, ArrayList<ChatPojo>> getChat_hashmap() {
        return chat_hashmap;
    }

    /**
     * Replacing the map leaves callers that fetched the old one working on a map this instance no
     * longer holds.
     */
    public void setChat_hashmap(Map<String, ArrayList<ChatPojo>> chat_hashmap) {
        this.chat_hashmap = chat_hashmap;
    }

    public Map<String, ArrayList<GroupChatPojo>> getGroup_chat_hashmap() {
        return group_chat_hashmap;
    }

    public void setGroup_chat_hashmap(Map<String, ArrayList<GroupChatPojo>> group_chat_hashmap) {
        this.group_chat_hashmap = group_chat_hashmap;
    }
}
