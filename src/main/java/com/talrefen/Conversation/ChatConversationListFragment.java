/*
 * An empty support-library Fragment with no members of its own.
 */
package com.talrefen.Conversation;

import android.support.v4.app.Fragment;

public class ChatConversationListFragment  extends Fragment{

}
