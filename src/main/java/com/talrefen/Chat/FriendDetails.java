package com.talrefen.Chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrefen.Application;
import com.talrefen.R;

import java.io.File;

/**
 * The chat partner's profile, opened from the chat title: picture, name and id. Extras: "unm"
 * (name), "email", "imgnm" / "l_imgnm" (picture URLs), "thumb_path" / "img_path" (local files).
 */
public class FriendDetails extends AppCompatActivity {

	ImageView img_friend_pic;
	TextView txt_friend_name, txt_friend_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_details_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.friend_details_title));

		img_friend_pic = (ImageView) findViewById(R.id.img_friend_pic);
		txt_friend_name = (TextView) findViewById(R.id.txt_friend_name);
		txt_friend_email = (TextView) findViewById(R.id.txt_friend_email);

		Bundle extras = getIntent().getExtras();
		String name = extras.getString("unm");
		String email = extras.getString("email");
		txt_friend_name.setText(name != null && name.length() > 0 ? name : email);
		txt_friend_email.setText(email);

		// The largest picture at hand: the downloaded image, the full-size URL, the thumbnail
		// file, then the thumbnail URL.
		String uri = null;
		if (exists(extras.getString("img_path"))) {
			uri = "file://" + extras.getString("img_path");
		} else if (notEmpty(extras.getString("l_imgnm"))) {
			uri = extras.getString("l_imgnm");
		} else if (exists(extras.getString("thumb_path"))) {
			uri = "file://" + extras.getString("thumb_path");
		} else if (notEmpty(extras.getString("imgnm"))) {
			uri = extras.getString("imgnm");
		}
		Application.imageLoader.displayImage(uri, img_friend_pic, Application.options);
	}

	static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}

	static boolean exists(String path) {
		return notEmpty(path) && new File(path).exists();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
