/*
 * An empty class with no fields or methods.
 */
package com.talrefen.Conversation;

public class ConversationListData {

}
