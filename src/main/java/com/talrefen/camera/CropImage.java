/*
 * Shows a picture in a fixed-ratio crop frame and saves the chosen region as a PNG for the next
 * step of a profile or group picture flow. onCreate reads the image location and a caller tag from
 * the intent, scales the picture so its longer side is at most 1000 pixels, and puts it in the
 * crop view. The done button crops the picture, writes the PNG to external storage and opens a
 * preview screen. The back button uses the caller tag to pick the screen to return to. The tag
 * held in get_activity_name is passed on to the preview, so later screens can route the same way.
 */
package com.talrefen.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.talrefen.Application;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.group.Creategroup_subject;
import com.talrefen.group.Group_displayimage;
import com.talrefen.setting.Changeprofie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImage extends AppCompatActivity implements View.OnClickListener {

    static final String TAG = "CropImage";
    CropImageView cropImageView;
    Button btn_back, btn_done;
    /**
     * Caller tag compared against Utils.activity_reg, activity_profile and activity_grp_profile to
     * decide where back and done lead; it starts empty and is overwritten from the "act_nm" extra.
     */
    String get_activity_name = "";
    int height, width;
    Uri new_uri;
    /**
     * Set only once a resized image is in the crop view; the done button does nothing while it is
     * null.
     */
    Bitmap bitmap;
    int new_width, new_height;
    TextView txt_title;
    View custom_title_view;
    /**
     * Filled by the done button just before StoreInSdCard, which reads it.
     */
    Bitmap croppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        init_actionbar();

        Log.e(TAG, "==get_activity_name==" + get_activity_name);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        String ur = getIntent().getExtras().getString("uri");
        get_activity_name = getIntent().getExtras().getString("act_nm");
        System.out.println("=======path==" + ur+"===get_activity_name======"+get_activity_name);
        new_uri = Uri.parse(ur);

        // The "uri" extra is used both parsed as a Uri for the resizer and as a plain file path
        // here; if no file exists at this path, the crop view stays empty and bitmap stays null.
        File imgFile =new  File(ur);


        cropImageView = (CropImageView) findViewById(R.id.CropImageView);

        // The crop frame keeps a fixed ratio of screen width divided by 1.14 to half the screen
        // height: on a 1080x1920 screen that is 947 to 960, so the frame is slightly taller than
        // it is wide.
        int aspect_ratio_height = getResources().getDisplayMetrics().heightPixels / 2;
        int aspect_ratio_width = (int)(getResources().getDisplayMetrics().widthPixels/1.14);

        cropImageView.setAspectRatio(aspect_ratio_width, aspect_ratio_height);
        cropImageView.setFixedAspectRatio(true);
        Bitmap myBitmap;

        if (imgFile.exists()) {

             // This full-size decode is only used to read the dimensions for the target size; the
             // picture actually shown is the one that ImageResize returns.
             myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());


            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Log.d("Crop_image_Activity---", "Crop_image_Activity---ELSE IF ----" + myBitmap.getWidth() + "=====heigth=====" + myBitmap.getHeight());
                // When either side exceeds 1000, the longer side is capped at 1000, with integer
                // scaling of the other: 4000x3000 gives 1000x750 and 3000x4000 gives 750x1000.
                if (myBitmap.getWidth() > 1000 || myBitmap.getHeight() > 1000) {
                    if (myBitmap.getWidth() >= myBitmap.getHeight()) {

                        new_width = 1000;
                        new_height = (new_width * myBitmap.getHeight()) / myBitmap.getWidth();
                    } else if (myBitmap.getHeight() > myBitmap.getWidth()) {

                        new_height = 1000;
                        new_width = (new_height * myBitmap.getWidth()) / myBitmap.getHeight();
                    } else {

                        new_width = myBitmap.getWidth();
                        new_height = myBitmap.getHeight();
                    }
                } else {
                    new_width = myBitmap.getWidth();
                    new_height = myBitmap.getHeight();
                }
                try {
                    // ImageResize gets the target size and the Uri; a failure here is caught and
                    // printed, leaving the crop view empty and bitmap null.
                    ImageResize imgresize = new ImageResize(getApplicationContext(), new_width, new_height, new_uri);
                    myBitmap = imgresize.getResizeImage();
                    cropImageView.setImageBitmap(myBitmap);
                    bitmap = myBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // decodeFile returns null for data it cannot decode, so the size reads above throw
                // and end up here, with no image set.
                System.out.println("=======Exception===" + e);
            }
        }

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_done = (Button) findViewById(R.id.btn_done);

        btn_done.setOnClickListener(this);
        btn_back.setOnClickListener(this);

    }

    /**
     * Replaces the action bar title with the custom_title layout, centred, showing the crop title
     * string on a green background; the default title and the home button are turned off.
     */
    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        LayoutInflater inflator= LayoutInflater.from(this);

        custom_title_view =inflator.inflate(R.layout.custom_title,null);

        getSupportActionBar().setCustomView(custom_title_view,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getSupportActionBar().setDisplayShowCustomEnabled(true);


        txt_title=(TextView)custom_title_view.findViewById(R.id.txt_title);
        txt_title.setText(getResources().getString(R.string.crop_prof_title));

        ColorDrawable colorDrawable=new ColorDrawable(Color.parseColor("#1ab750"));

        getSupportActionBar().setBackgroundDrawable(colorDrawable);

       getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_done:
                // With no image set, getCroppedImage throws a NullPointerException.
                if (bitmap == null) {
                    break;
                }

                // Returns the part of the shown bitmap that lies under the crop frame.
                croppedImage = cropImageView.getCroppedImage();

                Log.e("width", "width SellCamAct : "+croppedImage.getWidth());
                // StoreInSdCard starts the next screen before this one finishes, or says that the
                // crop could not be saved.
                StoreInSdCard();

                // finish runs even when StoreInSdCard failed and only showed its toast.
                finish();

                break;
            case R.id.btn_back:
                // Back reopens the screen that matches the caller tag: registration goes to
                // Camera_activity, profile goes to Changeprofie and group profile goes to
                // Creategroup_subject, and then this screen finishes.
                if(get_activity_name.equals(Utils.activity_reg)) {
                    intent = new Intent(getApplicationContext(), Camera_activity.class);
                }
                else if(get_activity_name.equals(Utils.activity_profile)){
                 intent =new Intent(getApplicationContext(), Changeprofie.class);
                }
                else if(get_activity_name.equals(Utils.activity_grp_profile)){
                    intent= new Intent(getApplicationContext(), Creategroup_subject.class);
                }

                startActivity(intent);
                finish();
                break;
        }

    }


    /**
     * Writes croppedImage as a PNG into a folder named by Utils.profilepath under external
     * storage, creating the folder when it is absent, then opens the preview screen with the file
     * path and the caller tag. Any exception is logged and shown as the reg_exception toast, and
     * no screen is opened.
     */
    private void StoreInSdCard() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            croppedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            // Save this bitmap to a folder on the sdcard
            File folder = new File(Environment.getExternalStorageDirectory() + "/"
                    + Utils.profilepath);
            if (!folder.exists())
                folder.mkdirs();
         String[] fileName_cnt = Application.prefrence.get_user_email().replace("@", "")
                    .split("\\.");
          String fileName = fileName_cnt[0] + ".png";
            Log.e(TAG, "===folder====" + folder + "==fileName====" + fileName);

            File output = new File(folder, fileName);
            // createNewFile returns false when the file already exists; the FileOutputStream then
            // truncates it, so an earlier crop is replaced.
            output.createNewFile();
            FileOutputStream fo = new FileOutputStream(output);
            try {
                fo.write(bytes.toByteArray());
                fo.flush();
            } finally {
                // Closing in finally releases the stream even when the write fails; the exception
                // still reaches the outer catch.
                fo.close();
            }
            Log.e("Priviewclass", "Priviewclass : Intent");
            Intent intent;
            // Group profile crops go to Group_displayimage; every other caller tag goes to
            // DisplayImage.
            if(get_activity_name.equals(Utils.activity_grp_profile)){
                intent = new Intent(getApplicationContext(), Group_displayimage.class);
            }else {
                intent = new Intent(getApplicationContext(), DisplayImage.class);
            }
            intent.putExtra("path", output.getAbsolutePath().toString());
            intent.putExtra("act_nm",get_activity_name);
            startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "Exception" + e);
            Application.showtoast.showmessage(getResources().getString(R.string.reg_exception));
        }

    }


    /**
     * Stretches image to exactly newWidth by newHeight, scaling each axis on its own, so the
     * aspect ratio holds only if the caller keeps it; note that height comes before width in the
     * arguments. Example: a 2000x1000 image with newHeight 250 and newWidth 500 gets scale factors
     * of 0.25 on both axes. Filtering is off, so no bilinear smoothing is applied.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int newHeight, int newWidth) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Adds inImage to the MediaStore images collection with the title "Title" and returns the
     * location string that insertImage gives back, parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row the content resolver returns for contentUri, which
     * for media store image rows holds the file path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Get the cursor
        Cursor cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
        // Move to first row
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();

        return picturePath;

    }

}
