/*
 * Shows the conversation_search layout and looks up its back button and two list views, one for
 * contacts and one for conversations.
 */
package com.talrefen.Conversation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talrefen.R;

public class Conversation_search extends Activity{
	
	ListView list_contacts, list_conversation;
	ImageButton btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_search);
		
		// This must come after setContentView, since findViewById searches the layout set there.
		init_widget();
	}
	
	void init_widget(){
		
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		list_contacts=(ListView)findViewById(R.id.list_contacts);
		list_conversation=(ListView)findViewById(R.id.list_conversation);
	}
	
}
