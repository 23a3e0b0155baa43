package com.talrefen.Chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrefen.Application;
import com.talrefen.R;

import java.io.File;

/**
 * The profile of the chat partner, opened from the chat title: picture, name and id, shown on the
 * profile layout without its edit controls. The picture comes from the downloaded file when there
 * is one, from its URL otherwise.
 */
public class FriendDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_profilepic);
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("unm");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        ((TextView) findViewById(R.id.txt_title)).setText(name);
        ((Button) findViewById(R.id.bnt_usrnm)).setText(name);
        ((Button) findViewById(R.id.bnt_email)).setText(bundle.getString("email"));
        findViewById(R.id.img_userpic_place).setVisibility(View.GONE);
        findViewById(R.id.img_edt_icn).setVisibility(View.GONE);
        findViewById(R.id.img_btn_edt).setVisibility(View.GONE);

        ImageView img_userpic = (ImageView) findViewById(R.id.img_userpic);
        String img_path = bundle.getString("img_path");
        if (img_path != null && new File(img_path).exists()) {
            Application.imageLoader.displayImage("file://" + img_path, img_userpic);
        } else {
            Application.imageLoader.displayImage(bundle.getString("l_imgnm"), img_userpic);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
