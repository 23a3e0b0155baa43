/*
 * The chosen icon path travels between the group-creation screens in the static Utils.grp_img_path
 * rather than in activity results. For that reason onResume, not onActivityResult, is where a
 * confirmed icon appears. onCreate resets that shared path only on a fresh start, onActivityResult
 * passes a picked picture on to cropping, and Next checks the name before moving on.
 */
package com.talrefen.group;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrefen.Application;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.camera.Camera_activity;

/**
 * First step of creating a group: its name and an optional icon. The icon is picked from the
 * camera or gallery, cropped in Group_cropimage and confirmed in Group_displayimage, whose Upload
 * leaves its path in Utils.grp_img_path. Next opens Addmember_group with "grpnm" and "image_path"
 * ("" for no icon).
 */
public class Creategroup_subject extends AppCompatActivity implements View.OnClickListener {

	ImageView img_grp_icon;
	EditText edt_grp_subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.create_grp_title));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1ab750")));

		img_grp_icon = (ImageView) findViewById(R.id.img_grp_icon);
		edt_grp_subject = (EditText) findViewById(R.id.edt_grp_subject);
		img_grp_icon.setOnClickListener(this);

		// A new group starts without an icon, unless a camera screen hands one back ("imgpath").
		if (savedInstanceState == null) {
			// When savedInstanceState is not null the activity is being recreated, for example
			// after rotation, and the earlier pick stays in the static path.
			String imgpath = getIntent().getStringExtra("imgpath");
			// A missing extra becomes an empty string, so later length() checks and the
			// "image_path" extra never see null.
			Utils.grp_img_path = imgpath != null ? imgpath : "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Utils.grp_img_path.length() > 0) {
			Application.imageLoader.displayImage("file://" + Utils.grp_img_path, img_grp_icon, Application.options);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_grp_icon) {
			Camera_activity.openMediaSelector(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getPickedImagePath returns null for a cancelled or unrelated result. In that case no
		// cropping screen starts.
		String picturePath = Camera_activity.getPickedImagePath(this, requestCode, resultCode, data);
		if (picturePath != null) {
			Intent crop = new Intent(getApplicationContext(), Group_cropimage.class);
			crop.putExtra("uri", picturePath);
			crop.putExtra("act_nm", Utils.activity_grp_profile);
			startActivity(crop);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is shared with other group screens, so only Next is shown here.
		menu.findItem(R.id.ic_plus).setVisible(false);
		menu.findItem(R.id.ic_done).setVisible(false);
		menu.findItem(R.id.ic_next).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.ic_next:
			// The name is trimmed, so a name made only of spaces counts as empty and brings up the
			// toast instead.
			String group_name = edt_grp_subject.getText().toString().trim();
			if (group_name.length() == 0) {
				Application.showtoast.showmessage(getResources().getString(R.string.create_grp_name_empty));
			} else {
				Intent intent = new Intent(getApplicationContext(), Addmember_group.class);
				intent.putExtra("grpnm", group_name);
				intent.putExtra("image_path", Utils.grp_img_path);
				startActivity(intent);
			}
			break;
		}
		// Returning true for every item, unknown ones included, marks each selection as handled
		// here.
		return true;
	}
}
