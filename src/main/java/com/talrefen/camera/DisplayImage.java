/*
 * Previews a cropped picture and, on confirm, either hands it to group creation or uploads it as
 * the user's profile image. onCreate reads the file path and caller tag from the intent and shows
 * the file through Universal Image Loader with caching off. For a profile upload, Reg_asynctask
 * posts the file with the user's email and parses the server's profile_image array. On a "true"
 * status it stores the new image path, URLs and update time in preferences, updates the chat vCard
 * and presence when the user is online, and moves to the next screen. The caller tag decides every
 * navigation step.
 */
package com.talrefen.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrefen.Adduser.Contactsync;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.R;
import com.talrefen.Registration.Entries;
import com.talrefen.UploadImage;
import com.talrefen.Utils.Utils;
import com.talrefen.group.Creategroup_subject;
import com.talrefen.setting.Changeprofie;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayImage extends AppCompatActivity implements View.OnClickListener{

    static final String TAG="DisplayImage";
    ImageView imageView1;
    Button btn_back,btn_upload;
    String image_path ="";
    String returnstring="";
    /**
     * Holds the ImageLoader singleton; because the field is static, it is shared by every
     * instance, and init_Obj reassigns it each time.
     */
    protected static ImageLoader imageloader;
    DisplayImageOptions options;

    TextView txt_title;
    View custom_title_view;
    String get_activity_name="";

    /**
     * Built once per instance from two Config values and used as the upload target.
     */
    String profile_Url= Config.config + Config.profile_image;
    /**
     * Starts empty, so the isEmpty check still works when no reply was parsed; it is replaced by
     * the parsed server reply.
     */
    List<Entries> profile_img=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayimage);
        init_actionbar();
        init_widget();
        // init_Obj must come before the displayImage call below, which needs imageloader and
        // options.
        init_Obj();
        image_path = getIntent().getExtras().getString("path");
        get_activity_name = getIntent().getExtras().getString("act_nm");
        System.out.println("===ur===="+image_path+"===get_activity_name==="+get_activity_name);
        imageloader.displayImage("file://" + image_path, imageView1, options);
    }

    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        custom_title_view = mInflater.inflate(R.layout.custom_title, null);
        getSupportActionBar().setCustomView(custom_title_view, new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        txt_title=(TextView)custom_title_view.findViewById(R.id.txt_title);
        txt_title.setText(getResources().getString(R.string.set_prof_title));

        ColorDrawable colorDrawable=new ColorDrawable(Color.parseColor("#1ab750"));

        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    void init_widget(){
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        imageView1 = (ImageView) findViewById(R.id.imageView1);

        btn_upload.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    /**
     * Turns off memory and disk caching and clears both caches, so a crop rewritten at the same
     * path is read fresh rather than shown from an earlier cached copy.
     */
    void init_Obj()
    {
        imageloader =  ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        imageloader.clearDiscCache();
        imageloader.clearMemoryCache();

    }


    @Override
    public void onClick(View v) {
        Intent intent=null;
        switch (v.getId()){
            case R.id.btn_back:
                // Back returns to the screen for the caller tag: registration goes to
                // Camera_activity, profile goes to Changeprofie and group profile goes to
                // Creategroup_subject.
                if(get_activity_name.equals(Utils.activity_reg)) {
                    intent = new Intent(getApplicationContext(), Camera_activity.class);
                }
                else if(get_activity_name.equals(Utils.activity_profile)){
                    intent =new Intent(getApplicationContext(), Changeprofie.class);
                }
                else if(get_activity_name.equals(Utils.activity_grp_profile)){
                     intent= new Intent(getApplicationContext(), Creategroup_subject.class);
                    // Only the group path carries the image back, under imgpath, so group creation
                    // keeps the crop.
                    Bundle bundle = new Bundle();
                    bundle.putString("imgpath", image_path);
                    intent.putExtras(bundle);
                }

                startActivity(intent);
                finish();
                break;

            case R.id.btn_upload:
                // Group pictures are not uploaded here: the path goes to Creategroup_subject, and
                // this screen stays open.
                if(get_activity_name.equals(Utils.activity_grp_profile)) {
                     intent = new Intent(getApplicationContext(), Creategroup_subject.class);
                    intent.putExtra("imgpath", image_path);
                    startActivity(intent);
                } else {
                    // Each press creates and starts a new upload task.
                    Reg_asynctask reg_async = new Reg_asynctask();
                    AsyncTaskExecutor.executeConcurrently(reg_async, new Void[]{});
                }

                break;
        }
    }

    /**
     * Uploads image_path as the profile picture in the background and acts on the reply
     * afterwards. exception records a failed upload or parse, intent holds the next screen, and
     * pdialog shows progress between onPreExecute and onPostExecute.
     */
    class Reg_asynctask extends AsyncTask<Void, Void, Void> {
        boolean exception=false;
        Intent intent;
        ProgressDialog pdialog;

        @Override
        protected Void doInBackground(Void... params) {

            // Without the network flag, nothing is sent and profile_img keeps its earlier value;
            // onPostExecute checks the same flag to show the network message.
            if (Utils.NW_Connec) {
                ObjectMapper mapper = new ObjectMapper();
                // Ignoring unknown properties lets the reply carry fields that Entries lacks
                // without failing the parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {


                    UploadImage uploadimg = new UploadImage();
                     returnstring= uploadimg.uploadFile(image_path,
                            Application.prefrence.get_user_email(), profile_Url);
                    // The reply must be a JSON object with a profile_image array; a missing key or
                    // a non-JSON reply throws and sets exception.
                    JSONObject jsonObject = new JSONObject(returnstring);
                    JSONArray entryArray=jsonObject.getJSONArray("profile_image");

                    // Jackson maps each array element to an Entries object; only the first element
                    // is used afterwards.
                    profile_img = mapper.readValue(entryArray.toString(), new TypeReference<List<Entries>>() {
                    });

                    Log.d("tag...","" + profile_img.size());
                }catch (Exception e) {
                    exception = true;
                    Log.e(TAG,"JsonParseException=="+e);
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(DisplayImage.this);
            pdialog.setMessage(getResources().getString(R.string.dialog_msg));
            pdialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it goes away on every branch below.
            pdialog.dismiss();

            if(Utils.NW_Connec)
            {
                if (!exception && !profile_img.isEmpty()) {
                    // Only a status of exactly "true" saves the new picture and navigates away;
                    // any other status leaves the user on this screen, though the server message
                    // is still shown below.
                    if (profile_img.get(0).getStatus()!= null && profile_img.get(0).getStatus().equals("true")) {
                        Application.prefrence.store_imgpath(image_path);
                        Application.prefrence.store_imgurl(profile_img.get(0).getProfile_image());
                        Application.prefrence.store_thumburl(profile_img.get(0).getThumb());

                        // The current time in milliseconds, stored as a string, marks when the
                        // profile image last changed; the same value goes to both preferences and
                        // the vCard.
                        Calendar calender=Calendar.getInstance();
                        long time_millis=calender.getTimeInMillis();

                        Application.prefrence.Store_profile_update_time(""+time_millis);


                        // The vCard and presence change only when HieeService reports the user
                        // online; the jid is the chat email followed by '@' and Config.IP.
                        if(HieeService.UserOnline()) {
                            Application.vcard_entry.setJid(Application.prefrence.get_user_email_for_chat().toString() + "@" + Config.IP);
                            Application.vcard_entry.setImagepath(profile_img.get(0).getProfile_image());
                            Application.vcard_entry.setThumbpath(profile_img.get(0).getThumb());
                            Application.vcard_entry.set_profile_update_time(""+time_millis);
                            Application.vcard_entry.saveCard();

                            Application.presencemanager.setPresence_image(profile_img.get(0).getProfile_image(),profile_img.get(0).getThumb());

                        }

                        // The profile caller returns to Changeprofie; any other tag, or a null
                        // one, continues to Contactsync with cnt 0.
                        if (get_activity_name != null) {
                            if (get_activity_name.equals(Utils.activity_profile)) {
                                intent = new Intent(getApplicationContext(), Changeprofie.class);
                                startActivity(intent);
                                finish();
                            }else {
                                intent = new Intent(getApplicationContext(), Contactsync.class);
                                intent.putExtra("cnt", 0);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            intent = new Intent(getApplicationContext(), Contactsync.class);
                            intent.putExtra("cnt", 0);
                            startActivity(intent);
                            finish();
                        }
                    }
                    // Shown for both success and failure statuses, using the first entry's
                    // message.
                    Application.showtoast.showmessage(profile_img.get(0).getMessage());
                } else {
                    // A failed upload or parse, or an empty array, ends here with the
                    // reg_exception toast.
                    exception = false;
                    Application.showtoast.showmessage(getResources().getString(R.string.reg_exception));
                }
            }else {

                Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
            }
        }
    }

}
