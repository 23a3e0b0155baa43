/*
 * Shows a group's icon at large size and lets the user replace or remove it. onCreate reads the
 * image URL, group jid, thumbnail path and local image path from the launching intent and loads
 * the group's members from the database. It then shows the thumbnail and lets set_image pick the
 * local file, a download or a placeholder. Replacing goes from the edit menu item through a camera
 * or gallery chooser and Group_cropimage to set_new_updateImage, which uploads via
 * Update_group_async. Removing starts from the delete button. The task's callbacks announce the
 * change over XMPP to user_list, update the database and close the screen.
 */
package com.talrefen.group;

import android.app.ProgressDialog;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Chat.Download_interface;
import com.talrefen.Chat.Xmppsendmsg;
import com.talrefen.Config;
import com.talrefen.Conversation.Download_Image;
import com.talrefen.HieeService;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the download callback for the full-size icon, the click listener for the delete button
 * and the callback target of the upload and removal tasks.
 */
public class Group_image_modification extends AppCompatActivity implements
        Download_interface, View.OnClickListener, Update_group_method {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created only in on_preexecute; onSuccessful_update and erro_on_update dismiss it, so they
     * rely on the task having called on_preexecute first.
     */
    ProgressDialog pdialog;
    ImageView img_userpic;
    /**
     * Group members read from the database in onCreate; init_widget walks this list to build
     * user_list.
     */
    ArrayList<Group_details_pojo> grp_det_pojo;
    String group_jid;

    RelativeLayout linear_profile, relative_username;

    /**
     * Packet id returned when sending a group update message; in the removal branch a null or
     * empty id counts as failure.
     */
    String pack_id;


    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CAMERA_ACTION = 0;
    private static final int GALLERY_ACTION = 1;
    Group_Infopojo info_pojo;
    View id_view;
    Button bnt_delete_image;
    ProgressBar img_progress;
    /**
     * Both come from the intent extras: thumb_path is shown first as a quick preview and img_path
     * is the local full-size file, when one exists.
     */
    String thumb_path, img_path;
    DisplayImageOptions options;
    /**
     * XMPP addresses of every member except the current user, used as recipients of add and remove
     * notices.
     */
    ArrayList<String> user_list = new ArrayList<String>();
    Xmppsendmsg xmppsend_msg = Xmppsendmsg.getInstance();
    View id_view1;
    /**
     * Form fields for the removal request, filled only when the user confirms removal.
     */
    List<NameValuePair> namevalues;
    String group_update_url = Config.config + Config.updategroup;
    final String TAG = "Group_image_modification";
    /**
     * l_imgnm holds the image URL from the intent; set_image starts a download only when it
     * contains "http".
     */
    String l_imgnm, imgpath;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.group_image_display);
        init_actionbar();
        // The extras must be read before init_widget, because set_image and the member loop it
        // triggers use them.
        l_imgnm = getIntent().getStringExtra("img_url");
        group_jid = getIntent().getStringExtra("grp_jid");
        thumb_path = getIntent().getStringExtra("thumb_path");
        img_path = getIntent().getStringExtra("img_path");
        // Loaded before init_widget because its loop iterates this list.
        grp_det_pojo = Application.dbhelper
                .fetch_group_details(group_jid);
        init_widget();
    }

    void init_widget() {
        linear_profile = (RelativeLayout) findViewById(R.id.linear_profile);
        relative_username = (RelativeLayout) findViewById(R.id.relative_username);
        bnt_delete_image = (Button) findViewById(R.id.bnt_delete_image);
        img_userpic = (ImageView) findViewById(R.id.img_userpic);
        id_view = findViewById(R.id.id_view);
        id_view1 = findViewById(R.id.id_view1);
        img_progress = (ProgressBar) findViewById(R.id.img_progress);
        getSupportActionBar().setTitle("Group icon");
        // Scales to the exact view size, shows the placeholder for an empty URI or a failed load,
        // caches in memory and decodes as RGB_565, two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.user_det_placeholder)
                .showImageOnFail(R.drawable.user_det_placeholder)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Needs the views and options set above, since it loads images into img_userpic with these
        // options.
        init_Obj();
        bnt_delete_image.setOnClickListener(this);
        changeheight_view();
        // Rebuilt from scratch; for members a, b and c where b's email is the current user's, the
        // list becomes a's and c's user jids, each followed by "@" and Config.IP.
        user_list = new ArrayList<String>();
        for (int i = 0; i < grp_det_pojo.size(); i++) {
            if (!grp_det_pojo.get(i).getEmail_id()
                    .equals(Application.prefrence.get_user_email())) {
                user_list.add(grp_det_pojo.get(i).getUser_jid()
                        + "@" + Config.IP);
            }
        }
    }

    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.header));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Ignores its argument and just redraws through set_image.
     */
    void fetch_image1(String group_jid) {
        set_image();
    }

    /**
     * Chooses what img_userpic shows from img_path (local file) and l_imgnm (URL), and turns the
     * delete button on or off to match.
     */
    void set_image() {
        Log.e("===img_path====", "==img_path==" + img_path
                + "===l_imgnm=======" + l_imgnm);
        // With no local path and no URL there is nothing to delete, so the button is disabled and
        // greyed and the placeholder is shown.
        if ((img_path == null || img_path.length() == 0)
                && (l_imgnm == null || l_imgnm.length() == 0)) {


            bnt_delete_image.setClickable(false);
            bnt_delete_image.setEnabled(false);
            bnt_delete_image.setBackgroundColor(getResources().getColor(
                    R.color.gray));

            linear_profile.setBackgroundResource(R.drawable.user_det_bg);
            img_userpic.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            img_userpic.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            img_userpic.setBackgroundResource(R.drawable.user_det_placeholder);
        } else if (img_path != null || l_imgnm != null) {
            bnt_delete_image.setClickable(true);
            bnt_delete_image.setEnabled(true);
            bnt_delete_image.setBackgroundColor(getResources().getColor(
                    R.color.red));
            // Loads the URL first; a local-file load issued below for the same view replaces it.
            imageLoader.displayImage(l_imgnm, img_userpic, options);
            if (img_path != null) {
                if (img_path.length() > 0) {




                    String fileName;
                    String fileparent;

                    fileName = new File(img_path).getName();
                    fileparent = new File(img_path).getParent();

                    // Rebuilds the same path from parent and name only to test whether the file is
                    // still on disk.
                    File output = new File(fileparent + "/", fileName);

                    Log.e("Group_image_modification", "===output.exists()=="+output.exists());
                    // An existing local file wins over the URL; a missing one falls back to
                    // downloading or to the no-image look.
                    if (output.exists()) {
                        imageLoader.displayImage("file://" + img_path, img_userpic, options);
                    } else {
                        // The download is saved under the group jid as file name, and its result
                        // arrives through download_compelete.
                        String filename = group_jid;
                        if (l_imgnm != null) {
                            // A URL without "http" is not downloaded; the view instead gets the
                            // empty background with the image centred at its natural size.
                            if (l_imgnm.contains("http")) {
                                Download_Image download_img = new Download_Image();
                                Download_Image.download_profileimg download_img_async = download_img.new download_profileimg(
                                        getApplicationContext(), l_imgnm,
                                        filename, this, group_jid);
                                AsyncTaskExecutor.executeConcurrently(
                                        download_img_async, new String[0]);
                            } else {
                                linear_profile
                                        .setBackgroundResource(R.drawable.user_det_bg);
                                img_userpic.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                                img_userpic.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                                img_userpic
                                        .setScaleType(ImageView.ScaleType.CENTER);
                            }
                        }
                    }
                } else if (l_imgnm != null) {
                    if (l_imgnm.contains("http")) {
                        String filename = group_jid;
                        Download_Image download_img = new Download_Image();
                        Download_Image.download_profileimg download_img_async = download_img.new download_profileimg(
                                getApplicationContext(), l_imgnm, filename,
                                this, group_jid);
                        AsyncTaskExecutor.executeConcurrently(
                                download_img_async, new String[0]);
                    } else {
                        linear_profile
                                .setBackgroundResource(R.drawable.user_det_bg);
                        img_userpic.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                        img_userpic.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                        img_userpic.setScaleType(ImageView.ScaleType.CENTER);

                    }
                } else {
                    linear_profile
                            .setBackgroundResource(R.drawable.user_det_bg);
                    img_userpic.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    img_userpic.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    img_userpic.setScaleType(ImageView.ScaleType.CENTER);
                }
            } else if (l_imgnm != null) {
                if (l_imgnm.contains("http")) {
                    String filename = group_jid;
                    Download_Image download_img = new Download_Image();
                    Download_Image.download_profileimg download_img_async = download_img.new download_profileimg(
                            getApplicationContext(), l_imgnm, filename, this,
                            group_jid);
                    AsyncTaskExecutor.executeConcurrently(download_img_async,
                            new String[0]);
                } else {
                    linear_profile.setBackgroundResource(R.drawable.user_det_bg);
                    img_userpic.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    img_userpic.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    img_userpic.setScaleType(ImageView.ScaleType.CENTER);

                }
            }

        }

    }

    /**
     * Shows the small thumbnail at once as a preview before set_image loads or downloads the full
     * image.
     */
    void init_Obj() {
        imageLoader.displayImage("file://" + thumb_path, img_userpic, options);

        set_image();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.grp_img_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.ic_edt_img:
                openMediaSelector(getApplicationContext());
                break;
        }

        return true;
    }

    /**
     * Takes the cropped image's path; the parameter hides the img_path field, so the field keeps
     * its old value.
     */
    void set_new_updateImage(String img_path) {
        File imgFile = new File(img_path);
        Uri selectedImage = Uri.parse(img_path);
        // If the cropped file is missing, nothing is shown or uploaded.
        if (imgFile.exists()) {
            final String grp_img_path = Utils.grp_img_path;

            Log.e("Group_image_modification", "====img_path===="+img_path);


            String fileName;
            String fileparent;

            fileName = new File(img_path).getName();
            fileparent = new File(img_path).getParent();

            File oldfile = new File(fileparent, fileName);
            // The new name is the group jid in the same folder; for example /x/crop.png in group
            // g1 becomes /x/g1.png.
            File newfile = new File(fileparent + "/" + group_jid + ".png");

            Log.e("Group_image_modification", "==oldfile==" + oldfile
                    + "==newfile==" + newfile + "===group_img" + img_path
                    + "==fileName==" + fileName + "==fileparent==" + fileparent);
            oldfile.renameTo(newfile);
            img_path = newfile.toString();


            Application.imageLoader.displayImage("file://" + img_path, img_userpic,
                    Application.options);

            // The upload runs only while the user is online; offline the new image is shown
            // locally but nothing is sent. Type 1 marks an add or replace, matching the remove_img
            // == 1 branch of onSuccessful_update.
            if (HieeService.UserOnline()) {// online
                Update_group_async update_grp_async = new Update_group_async(
                        getApplicationContext(), 1, this, img_path, group_update_url,
                        Application.prefrence.get_user_email(), group_jid, null);
                AsyncTaskExecutor.executeConcurrently(update_grp_async,
                        new Void[0]);
            }
        }
    }


    /**
     * Asks the package manager for every camera and gallery activity and builds one explicit
     * intent per activity. The two lists grow in step, so index i in the intent list and in the
     * info list describe the same row of the chooser.
     */
    public void openMediaSelector(Context context) {
        Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent gallIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallIntent.setType("image/*");

        List<ResolveInfo> info = new ArrayList<ResolveInfo>();
        List<Intent> yourIntentsList = new ArrayList<Intent>();

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                camIntent, 0);
        for (ResolveInfo res : listCam) {
            // Copies the base intent and pins it to this one activity, so choosing the row opens
            // exactly that app.
            final Intent finalIntent = new Intent(camIntent);
            finalIntent.setComponent(new ComponentName(
                    res.activityInfo.packageName, res.activityInfo.name));
            yourIntentsList.add(finalIntent);
            info.add(res);
        }
        List<ResolveInfo> listGall = packageManager.queryIntentActivities(
                gallIntent, 0);
        for (ResolveInfo res : listGall) {
            final Intent finalIntent = new Intent(gallIntent);
            finalIntent.setComponent(new ComponentName(
                    res.activityInfo.packageName, res.activityInfo.name));
            System.out.println("====res.activityInfo.name====="
                    + res.activityInfo.name);
            yourIntentsList.add(finalIntent);
            info.add(res);
        }
        openDialog(context, yourIntentsList, info);
    }

    /**
     * Builds chooser rows from profile_pick_dialog1; the superclass fills textView1 from each
     * item's toString, which getView then overwrites with the app's label and adds its icon.
     */
    private static ArrayAdapter<ResolveInfo> buildAdapter(

            final Context context, final List<ResolveInfo> activitiesInfo) {

        return new ArrayAdapter<ResolveInfo>(context,
                R.layout.profile_pick_dialog1, R.id.textView1, activitiesInfo) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                ResolveInfo res = activitiesInfo.get(position);

                ImageView image = (ImageView) view.findViewById(R.id.imageView1);

                image.setImageDrawable(res.loadIcon(context.getPackageManager()));

                TextView textview = (TextView) view
                        .findViewById(R.id.textView1);

                textview.setText(res.loadLabel(context.getPackageManager())
                        .toString());

                return view;

            }

        };

    }

    /**
     * Gallery results need only non-null data, with no resultCode check; camera results need
     * RESULT_OK, since the photo path comes from Utils rather than from data. Both go to
     * Group_cropimage, whose result returns with Utils.RESULT_CODE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("==Creategroup_subject==", "==bundle==");
        if (requestCode == GALLERY_ACTION && data != null) {
            System.out.println("====data.getData()======" + data.getData());
            Uri selectedImage = data.getData();
            System.out.println("====selectedImage======" + selectedImage);
            // Turns the content URI into a file path through the MediaStore DATA column. A null
            // cursor, no row or no such column leaves the path null.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        picturePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
            System.out.println("===picturePath===" + picturePath);
            System.gc();
            Intent i1 = new Intent(getApplicationContext(),
                    Group_cropimage.class);
            // Concatenating with an empty string turns a null path into the text "null".
            i1.putExtra("uri", "" + picturePath);
            i1.putExtra("act_nm", Utils.activity_grp_profile);
            startActivityForResult(i1, Utils.RESULT_CODE);
        } else if (requestCode == CAMERA_ACTION && resultCode == RESULT_OK) {
            // The path stored by openDialog just before the camera launched, because the capture
            // result carries no file path.
            String picturePath = Utils.getStore_cam_path();
            Intent i1 = new Intent(getApplicationContext(),
                    Group_cropimage.class);
            i1.putExtra("uri", "" + picturePath);
            i1.putExtra("act_nm", Utils.activity_grp_profile);
            startActivityForResult(i1, Utils.RESULT_CODE);
        } else if (requestCode == Utils.RESULT_CODE) {
            String imgpath = getIntent().getStringExtra("imgpath");
            Log.e("==Creategroup_subject==", "==imgpath==" + imgpath);

            set_new_updateImage(Utils.grp_img_path);
        }
    }

    /**
     * Shows the chooser built by openMediaSelector; a click at index id reads both lists at that
     * same index.
     */
    private void openDialog(final Context context,
                            final List<Intent> intents, final List<ResolveInfo> activitiesInfo) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setTitle("Choose Profile Photo");
        dialog.setAdapter(buildAdapter(context, activitiesInfo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.out.println("====id========" + id);
                        System.out.println("====activitiesInfo========"
                                + activitiesInfo.get(id));
                        ResolveInfo res = activitiesInfo.get(id);
                        String res_name = res.loadLabel(
                                context.getPackageManager()).toString();
                        // The route is chosen by the action of the intent built for this row.
                        // Pick intents go to the gallery branch, and capture intents to the camera
                        // branch, which launches a fresh capture intent with an output file.
                        if (Intent.ACTION_PICK.equals(intents.get(id).getAction())) {
                            Intent intent = intents.get(id);
                            startActivityForResult(intent, GALLERY_ACTION);
                        } else {

                            // Camera photos go to Utils.profilepath under external storage, and
                            // the folder is created when it is missing.
                            File folder = new File(""
                                    + Environment.getExternalStorageDirectory(),
                                    Utils.profilepath);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            // ======= get current time to add it with image name=====
                            Calendar calender = Calendar.getInstance();
                            calender.getTimeInMillis();
                            String fileName1 = "";
                            // Names the photo from the current time in milliseconds, as
                            // IMG-<millis>.png, so each capture gets a new file.
                            fileName1 = "IMG-" + calender.getTimeInMillis()
                                    + ".png";
                            File output = new File(folder, fileName1);
                            System.out.println("====output.toString()========="
                                    + output.toString());
                            // Kept in Utils so the CAMERA_ACTION branch of onActivityResult can
                            // find the photo.
                            Utils.setStore_cam_path(output.toString());
                            // This intent has no component set, so the system picks the camera app
                            // rather than the activity of the chosen row.
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(output));
                            startActivityForResult(intent, CAMERA_ACTION);
                        }
                    }
                });
        dialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Hides the progress bar and falls back to the thumbnail.
     */
    @Override
    public void donwload_failed() {
        img_progress.setVisibility(View.GONE);
        imageLoader.displayImage("file://" + thumb_path, img_userpic, options);
    }

    /**
     * Shows the downloaded file and stores its path as the group's large image path, keyed by the
     * value the download reports in email.
     */
    @Override
    public void download_compelete(String imgpath, String email) {
        img_progress.setVisibility(View.GONE);
        Log.e("Group_image_modification", "====imgpath==="+imgpath);
        imageLoader.displayImage("file://" + imgpath, img_userpic, options);

        Application.insertdata.Update_group_large_imgpath(email, imgpath);

    }

    @Override
    public void download_start() {
        img_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void download_progress() {
        img_progress.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the image area to half the screen height and the name area to the screen width divided
     * by 1.14. On a 1080 by 1920 screen that gives height 1920 / 2 = 960 and width 1080 / 1.14 =
     * 947.37, cut to 947. The halving is integer division, so a height of 1921 also gives 960.
     */
    void changeheight_view() {
        android.view.ViewGroup.LayoutParams params = linear_profile
                .getLayoutParams();
        int sceenheight = getResources().getDisplayMetrics().heightPixels;
        float height = sceenheight / 2;
        params.height = (int) height;
        params.width = (int) (getResources().getDisplayMetrics().widthPixels / 1.14);
        System.out.println("======heightof=======" + params.height
                + "=====width====" + params.width);
        linear_profile.setLayoutParams(params);
        android.view.ViewGroup.LayoutParams params1 = relative_username
                .getLayoutParams();
        params1.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        params1.width = (int) (getResources().getDisplayMetrics().widthPixels / 1.14);
        System.out.println("======heightof=======" + params.height
                + "=====width====" + params.width);
        relative_username.setLayoutParams(params1);

        // Reads the same layout params of relative_username again and applies the same values a
        // second time.
        android.view.ViewGroup.LayoutParams params2 = relative_username
                .getLayoutParams();
        params2.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        params2.width = (int) (getResources().getDisplayMetrics().widthPixels / 1.14);
        System.out.println("======heightof=======" + params.height
                + "=====width====" + params.width);
        relative_username.setLayoutParams(params2);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnt_delete_image:
                remove_grp_icon_alert(); // Alert if user wants to remove group icon

                break;
        }

    }

    /**
     * Asks for confirmation before removing the group icon.
     */
    public void remove_grp_icon_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Group_image_modification.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getResources().getString(R.string.remove_grp_img));
        builder.setMessage(getResources().getString(
                R.string.alert_remove_grp_icn));

        // ===If cancel or back(back button) Alert will dismiss===
        builder.setCancelable(true);

        // == On positive button click=====
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // Only online is the removal sent, with fields email, group_jid and
                        // removeimage=yes and type 0; offline the dialog just closes.
                        if (HieeService.UserOnline()) {
                            namevalues = new ArrayList<NameValuePair>();
                            namevalues.add(new BasicNameValuePair("email",
                                    Application.prefrence.get_user_email()));
                            namevalues.add(new BasicNameValuePair("group_jid",
                                    group_jid));
                            namevalues.add(new BasicNameValuePair("removeimage",
                                    "yes"));
                            Update_group_async update_grp_async = new Update_group_async(
                                    getApplicationContext(), 0, Group_image_modification.this,
                                    img_path, group_update_url,
                                    Application.prefrence.get_user_email(),
                                    group_jid, namevalues);
                            AsyncTaskExecutor.executeConcurrently(
                                    update_grp_async, new Void[0]);

                        }
                    }

                });

        // == On negative button click=====

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Type 1 (image added) notifies members and updates the database only when the XMPP connection
     * exists and is authenticated; otherwise neither happens. The group_jid and img_path
     * parameters hide the fields of the same names. In every case the screen closes at the end.
     */
    @Override
    public void onSuccessful_update(int remove_img, String message,
                                    String group_id, String group_jid, String groupname,
                                    String group_image, String thumb, String img_path) {
        pdialog.dismiss();
        if (remove_img == 1) {
            if ((HieeService.xmppConnection != null)
                    && (HieeService.xmppConnection.isAuthenticated())) {
                pack_id = xmppsend_msg.grp_message_updation("",
                        RosterGroupTag.rostergroup_profilepic_add
                                .roster_group_msg(), group_jid, user_list, "",
                        "", group_image, thumb);
                Application.insertdata.Update_group_imgurl_path(group_jid,
                        group_image, thumb, img_path);
            }

        } else {
            // Group image removed by user
            pack_id = xmppsend_msg.grp_message_updation("",
                    RosterGroupTag.rostergroup_profilepic_remove
                            .roster_group_msg(), group_jid, user_list, "", "",
                    "", "");

            if (pack_id != null && pack_id.length() > 0) {// success
                // On success the database entry is cleared and the local file at the img_path
                // parameter is deleted.
                Application.insertdata.remove_group_imgpath(group_jid, "");
                File file = new File(img_path);
                file.delete();

            } else {

                Application.showtoast.showmessage("problem to remove image");
            }
        }
        finish();

    }

    /**
     * Closes the progress dialog, shows the server's message and redraws the image the screen had
     * before.
     */
    @Override
    public void erro_on_update(String message) {
        pdialog.dismiss();
        Application.showtoast.showmessage(message);
        set_image();
    }

    /**
     * The dialog cannot be cancelled, so the user waits until a result callback dismisses it.
     */
    @Override
    public void on_preexecute() {
        pdialog = new ProgressDialog(Group_image_modification.this);
        pdialog.setMessage("Please wait..");
        pdialog.setCancelable(false);
        pdialog.show();
    }

    /**
     * Shows a network message and redraws the current image.
     */
    @Override
    public void on_network_error() {
        Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
        set_image();
    }

}
