/*
 * Shows the conversation list in a window that can appear over the lock screen, and closes when
 * its button is pressed. onCreate sets the keyguard window type before super.onCreate, adds
 * show-when-locked, fullscreen and keep-screen-on flags, and inflates the layout. It then builds
 * the list and adapter in init_obj and runs a runnable that reloads conversations from
 * Fetch_contact. That runnable binds a fresh adapter, or hides the list when no conversations come
 * back.
 */
package com.talrefen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talrefen.Conversation.Conversation_adapter;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Pojo.Conversation_Pojo;

import java.util.ArrayList;
import java.util.List;

public class LockScreenAppActivity extends Activity {

	Button unlock_app;
	KeyguardManager.KeyguardLock k1;
	ImageView home, droid, phone;
	final String TAG = "LockScreenAppActivity";
	int home_x, home_y;
	int[] droidpos;
	boolean inDragMode;
	private RelativeLayout.LayoutParams layoutParams;
	List<Conversation_Pojo> conv_list;
	ListView list_conversation;
	Conversation_adapter conv_adapter;
	Fetch_contact fetch_contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window type is set before super.onCreate and setContentView, so it is in place
		// before the window is attached.
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.lock_screen);

		unlock_app = (Button) findViewById(R.id.button1);

		list_conversation = (ListView) findViewById(R.id.list_conversation);

		// Must run before conversation_runonUi, because the runnable uses fetch_contact and
		// conv_list.
		init_obj();

		conversation_runonUi();

		unlock_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only closes this activity; the keyguard itself is not touched here.
				finish();
			}
		});
	}

	void init_obj() {

		conv_list = new ArrayList<Conversation_Pojo>();
		conv_adapter = new Conversation_adapter(getApplicationContext(), R.layout.conversation_contact_list_row, conv_list, 0);
		fetch_contact = new Fetch_contact(getApplicationContext());

	}

	void conversation_runonUi() {

		// Called from onCreate on the main thread, so runOnUiThread runs the runnable at once,
		// before onCreate returns.
		runOnUiThread(fetch_conversation_list);
	}

	Runnable fetch_conversation_list = new Runnable() {
		@Override
		public void run() {

			conv_list.clear();
			// The field is replaced by the returned list, so clearing just before only empties the
			// list held by the earlier adapter.
			conv_list = fetch_contact.fetch_conversation();

			if (conv_list.size() == 0) {
				list_conversation.setVisibility(View.GONE);
			} else {
				list_conversation.setVisibility(View.VISIBLE);
				Log.d(TAG, "===conv_adapter.getCount()===="+ conv_adapter.getCount());
				// A new adapter is bound on every reload; the log above still reports the count of
				// the previous one.
				conv_adapter = new Conversation_adapter(getApplicationContext(),R.layout.conversation_contact_list_row, conv_list, 0);
				list_conversation.setAdapter(conv_adapter);
				conv_adapter.notifyDataSetChanged();
			}
		}

	};

}
