/*
 * Shows the user's profile picture, name and email, read from Application.prefrence, and lets the
 * user replace the picture. Tapping the picture or its edit icon lists every camera and gallery
 * app in a chooser dialog, and the chosen kind of app is started for a result. A gallery result is
 * turned into a file path through the media content resolver. A camera result reuses the output
 * path stored in Utils just before the camera started. Either path is then handed to CropImage.
 * onResume reloads the name and image on each return, so edits made in Edit_username or the crop
 * screen show up here.
 */
package com.talrefen.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrefen.Application;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.camera.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Changeprofie extends AppCompatActivity {
    RelativeLayout linear_profile, relative_username, relative_email;
    ImageButton img_edt_icn, img_btn_edt_usernm,img_userpic_place;
    Button btn_usernm, bnt_email;
    static final String TAG = "Changeprofie";
    int new_height, new_width;
    TextView txt_title;
    View title_bar;
    ImageView img_userpic;
    /**
     * Static and assigned in init_Obj during onCreate, which runs before the first onResume that
     * uses it to display the picture.
     */
    protected static ImageLoader imageloader;
    DisplayImageOptions options;
    /**
     * Request codes passed to startActivityForResult in openDialog and matched again in
     * onActivityResult.
     */
    private static final int CAMERA_ACTION = 0;
    private static final int GALLERY_ACTION = 1;
    /**
     * Shared by three buttons. The picture placeholder and the edit icon both open the same app
     * chooser, while the username edit button opens Edit_username.
     */
    View.OnClickListener Profile_button_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.img_userpic_place:
                    // The application context passed here only feeds the package manager and the
                    // list adapter. The dialog itself is built on the activity in openDialog.
                    openMediaSelector(Changeprofie.this.getApplicationContext());
                    break;

                case R.id.img_edt_icn:
                    openMediaSelector(Changeprofie.this.getApplicationContext());
                    break;

                case R.id.img_btn_edt:
                    Intent intent = new Intent(getApplicationContext(), Edit_username.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_profilepic);
        init_actionbar();
        init_widget();

    }

    @SuppressWarnings("deprecation")
    void init_widget() {
        img_btn_edt_usernm = (ImageButton) findViewById(R.id.img_btn_edt);
        txt_title = (TextView) findViewById(R.id.txt_title);
        linear_profile = (RelativeLayout) findViewById(R.id.linear_profile);
        relative_username = (RelativeLayout) findViewById(R.id.relative_username);
        btn_usernm = (Button) findViewById(R.id.bnt_usrnm);
        img_userpic = (ImageView) findViewById(R.id.img_userpic);
        img_userpic_place = (ImageButton) findViewById(R.id.img_userpic_place);
        relative_email = (RelativeLayout) findViewById(R.id.relative_email);
        bnt_email = (Button) findViewById(R.id.bnt_email);
        img_edt_icn = (ImageButton) findViewById(R.id.img_edt_icn);
        title_bar = findViewById(R.id.title_bar);
        Utils.settitle_height(title_bar);
        title_bar.setBackgroundResource(R.drawable.header);
        txt_title.setSingleLine(true);
        txt_title.setEms(10);
        txt_title.setMaxLines(1);
        txt_title.setText(this.getResources().getString(R.string.profile_title));
        // The email is set once at creation, while the username is refreshed in every onResume.
        bnt_email.setText(Application.prefrence.get_user_email());
        // Must run before onResume, since onResume calls displayImage on imageloader without a
        // null check.
        init_Obj();
        Typeface();
        changeheight_view();
        img_edt_icn.setOnClickListener(Profile_button_click);
        img_btn_edt_usernm.setOnClickListener(Profile_button_click);
        img_userpic_place.setOnClickListener(Profile_button_click);
        // Built here in onCreate so it exists before onResume first displays the picture. An empty
        // URI or a failed load shows the placeholder drawable, and results are cached in memory
        // and on disc.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
                .showImageForEmptyUri(getResources().getDrawable(R.drawable.frnd_palceholder))
                .showImageOnFail(getResources().getDrawable(R.drawable.frnd_palceholder))
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    void init_Obj() {
        imageloader = ImageLoader.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a name changed in Edit_username appears when the user comes
        // back.
        btn_usernm.setText(Application.prefrence.get_user_name());
        Application.showtoast.errorLog(TAG, "Imagepath", Application.prefrence.get_img_path());
        File imgFile = new File(Application.prefrence.get_img_path());
        Uri imgUri = Uri.parse(Application.prefrence.get_img_path());

        if (imgFile.exists())
            imageloader.displayImage("file://" + Application.prefrence.get_img_path(), img_userpic, options);
    }

    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.profile_title));
        getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.header));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button reopens Setting with CLEAR_TOP and finishes this screen. The method
        // returns true for every item, including ones it does not handle.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent;
                intent = new Intent(getApplicationContext(), Setting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

        }
        return true;
    }

    void Typeface() {
        txt_title.setTypeface(Application.railway_reg);
        btn_usernm.setTypeface(Application.helvetica_reg);
        text_size();
    }

    /**
     * Both tablet branches use the title_font dimension for the two views. Phones scale
     * Application.font_size instead: a font_size of 2 gives a 34 px title and a 40 px username.
     */
    void text_size() {
        if (Application.is10Tab) {
            txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
            btn_usernm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
        } else if (Application.is7Tab) {
            txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
            btn_usernm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
        } else {
            txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Application.font_size * 17));
            btn_usernm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Application.font_size * 20));
        }
    }

    void changeheight_view() {
        ViewGroup.LayoutParams params = linear_profile.getLayoutParams();
        // All three panels get widths of screen width / 1.14, truncated by the int cast, and the
        // profile panel also gets half the screen height. On a 1080x1920 screen this gives 947 x
        // 960.
        params.height = (getResources().getDisplayMetrics().heightPixels / 2);
        params.width = (int) (getResources().getDisplayMetrics().widthPixels / 1.14);
        System.out.println("======heightof=======" + params.height + "=====width====" + params.width);
        linear_profile.setLayoutParams(params);
        ViewGroup.LayoutParams params1 = relative_username.getLayoutParams();
        // The username and email rows keep a content height and only take the computed width.
        params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params1.width = (int) (getResources().getDisplayMetrics().widthPixels / 1.14);
        System.out.println("======heightof=======" + params.height + "=====width====" + params.width);
        relative_username.setLayoutParams(params1);
        ViewGroup.LayoutParams params2 = relative_email.getLayoutParams();
        params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params2.width = (int) (getResources().getDisplayMetrics().widthPixels / 1.14);
        System.out.println("======heightof=======" + params.height + "=====width====" + params.width);
        relative_email.setLayoutParams(params2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery result is accepted whenever data is non-null, without checking resultCode. A
        // cancelled pick normally returns no data and so falls through.
        if (requestCode == Changeprofie.GALLERY_ACTION && data != null) {

            System.out.println("====data.getData()======" + data.getData());
            Uri selectedImage = data.getData();
            System.out.println("====selectedImage======" + selectedImage);
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Asks the media provider for the DATA column so the content URI becomes a file path.
            // A null or empty cursor, a missing column (getColumnIndex gives -1) or a null value
            // each end the method without opening the crop screen.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            System.out.println("===picturePath===" + picturePath);
            cursor.close();
            if (picturePath == null) {
                return;
            }
            System.gc();
            // The gallery branch leaves this activity open under CropImage, unlike the camera
            // branch below, which finishes it.
            Intent i1 = new Intent(getApplicationContext(), CropImage.class);
            i1.putExtra("uri", "" + picturePath);
            i1.putExtra("act_nm", Utils.activity_profile);
            startActivity(i1);
        } else if (requestCode == Changeprofie.CAMERA_ACTION && resultCode == Activity.RESULT_OK) {

            // A capture result carries no image data. The photo was written to the EXTRA_OUTPUT
            // file whose path openDialog stored in Utils before launching the camera.
            String picturePath = Utils.getStore_cam_path();
            Intent i1 = new Intent(getApplicationContext(), CropImage.class);
            i1.putExtra("uri", "" + picturePath);
            i1.putExtra("act_nm", Utils.activity_profile);
            startActivity(i1);
            finish();
        }

    }

    /**
     * Builds two parallel lists: one explicit intent per resolving activity in intents, and its
     * ResolveInfo in info. Camera apps come first, then gallery apps, so one index addresses the
     * same app in both lists, which openDialog relies on. If nothing resolves, the dialog shows
     * only its Cancel button.
     */
    public void openMediaSelector(Context context) {

        Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent gallIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallIntent.setType("image/*");

        List<ResolveInfo> info = new ArrayList<ResolveInfo>();
        List<Intent> yourIntentsList = new ArrayList<Intent>();

        PackageManager packageManager = context.getPackageManager();

        // To List Camera() Intent
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(camIntent, 0);
        for (ResolveInfo res : listCam) {
            // Each copy keeps the original action and extras but is pinned to one app through
            // setComponent.
            final Intent finalIntent = new Intent(camIntent);
            finalIntent
                    .setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            yourIntentsList.add(finalIntent);
            info.add(res);
        }

        // TO List Gallery() Intent
        List<ResolveInfo> listGall = packageManager.queryIntentActivities(gallIntent, 0);
        for (ResolveInfo res : listGall) {
            final Intent finalIntent = new Intent(gallIntent);
            finalIntent
                    .setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            System.out.println("====res.activityInfo.name=====" + res.activityInfo.name);
            yourIntentsList.add(finalIntent);
            info.add(res);
        }
        openDialog(context, yourIntentsList, info);
    }

    /**
     * Static because all it needs is the passed context. super.getView inflates
     * profile_pick_dialog1 and writes the item's toString into textView1. The code then replaces
     * that text with the app label and sets the app icon.
     */
    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context,
                                                          final List<ResolveInfo> activitiesInfo) {

        return new ArrayAdapter<ResolveInfo>(context, R.layout.profile_pick_dialog1, R.id.textView1,
                activitiesInfo) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                ResolveInfo res = activitiesInfo.get(position);
                ImageView image = (ImageView) view.findViewById(R.id.imageView1);
                image.setImageDrawable(res.loadIcon(context.getPackageManager()));
                TextView textview = (TextView) view.findViewById(R.id.textView1);
                textview.setText(res.loadLabel(context.getPackageManager()).toString());
                return view;
            }
        };
    }

    private void openDialog(final Context context, final List<Intent> intents,
                            final List<ResolveInfo> activitiesInfo) {

        // Uses the activity rather than the passed context, since a dialog needs an activity
        // window.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setTitle("Choose Profile Photo");
        dialog.setAdapter(Changeprofie.buildAdapter(context, activitiesInfo),
                new DialogInterface.OnClickListener() {

                    @SuppressWarnings("static-access")
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        System.out.println("====id========" + id);
                        System.out.println("====activitiesInfo========" + activitiesInfo.get(id));

                        // The list index is valid for both intents and activitiesInfo because
                        // openMediaSelector fills them in the same order. Gallery or camera is
                        // chosen by the action of the picked row's intent, so any pick entry
                        // takes the gallery path and capture entries take the camera path.
                        if (Intent.ACTION_PICK.equals(intents.get(id).getAction())) {
                            final Intent launchIntent = intents.get(id);
                            startActivityForResult(launchIntent, Changeprofie.GALLERY_ACTION);
                        } else {
                            // The photo goes in Utils.profilepath under external storage, and the
                            // folder is created first if it is missing. The file is named IMG-
                            // plus the current epoch milliseconds and .png, so repeated captures
                            // do not overwrite each other.
                            File folder = new File("" + Environment.getExternalStorageDirectory(),
                                    Utils.profilepath);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            Calendar calender = Calendar.getInstance();
                            calender.getTimeInMillis();
                            String fileName1 = "IMG-" + calender.getTimeInMillis() + ".png";
                            File output = new File(folder, fileName1);
                            System.out.println("====output.toString()=========" + output.toString());
                            // Stored before launch because the capture result comes back without
                            // the path, and onActivityResult reads it from Utils.
                            Utils.setStore_cam_path(output.toString());
                            // A new capture intent without a component is started, not the
                            // explicit one at this index. The chosen row only decides which branch
                            // runs.
                            Intent intent = (new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                            startActivityForResult(intent, Changeprofie.CAMERA_ACTION);
                        }

                       }
                });

        // Cancel only closes the dialog, so no activity is started and no result comes back.
        dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
