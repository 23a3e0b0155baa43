package com.talrefen.Pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shared holder built at class load, and getInstance always returns it.
 */
public class Chat_Conversation_Hashmap {
    private static Chat_Conversation_Hashmap fINSTANCE = new Chat_Conversation_Hashmap();

    List<LinkedHashMap<String, Chat_Conversation_Pojo>> chat_conv_hashmap = new ArrayList<>();

    public static Chat_Conversation_Hashmap getInstance() {
        if (fINSTANCE == null) {
            fINSTANCE = new Chat_Conversation_Hashmap();
        }
        return fINSTANCE;
    }

    /**
     * Returns the live list, not a copy. The setter swaps the reference for later callers.
     */
    public List<LinkedHashMap<String, Chat_Conversation_Pojo>> getChat_conv_hashmap() {
        return chat_conv_hashmap;
    }

    public void setChat_conv_hashmap(List<LinkedHashMap<String, Chat_Conversation_Pojo>> chat_conv_hashmap) {
        this.chat_conv_hashmap = chat_conv_hashmap;
    }

}
