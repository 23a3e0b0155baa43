/*
 * Reads the "lat" and "longi" extras, shows them as "lat, longi" and loads the map image for that
 * point through the shared image loader. The Up button closes the screen.
 */
package com.talrefen.Chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talrefen.Application;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

/**
 * Shows a shared location: the static map image of the point (Config.mapurl, as the chat rows get
 * it) and its coordinates. Extras "lat" and "longi" are the strings stored with the message.
 */
public class Display_Map extends AppCompatActivity {

	ImageView img_map;
	TextView txt_map_point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_map_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.map_title));

		img_map = (ImageView) findViewById(R.id.img_map);
		txt_map_point = (TextView) findViewById(R.id.txt_map_point);

		// A missing extra comes back as null, and string concatenation then prints it as "null",
		// so the text reads "null, null" when neither extra is given.
		String lat = getIntent().getStringExtra("lat");
		String longi = getIntent().getStringExtra("longi");
		txt_map_point.setText(lat + ", " + longi);

		// One drawable covers loading, an empty URL and failure, so a map that never loads looks
		// the same as one still in progress.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.map_place)
				.showImageForEmptyUri(R.drawable.map_place)
				.showImageOnFail(R.drawable.map_place)
				.build();
		Application.imageLoader.displayImage(
				Utils.GetMapUrl(lat, longi, getResources().getString(R.string.map_key)), img_map, options);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (Up) item is handled here; any other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
