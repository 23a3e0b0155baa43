/*
 * Downloads the raw bytes at a URL on a background thread and returns them as a Base64 string
 * through a Byte_interface callback, and separately turns a Base64 string back into a Bitmap. The
 * task gathers bytes in doInBackground and encodes and delivers them only in onPostExecute, so the
 * callback runs on the UI thread once per task, whether or not the download worked.
 */
package com.talrefen.Chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Byte_image {
    Context context;

    /**
     * Accepts the line-broken output of Base64.DEFAULT; BitmapFactory returns null when the bytes
     * are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Non-static inner class, so creating it needs an enclosing Byte_image instance.
     */
    public class convert_byte extends AsyncTask<Void, Void, Void> {
        Context context;
        Byte_interface byte_interface;
        /**
         * Set by any exception while connecting or reading; onPostExecute then skips encoding and
         * passes the still-empty imageEncoded with err true.
         */
        boolean exception = false;
        String imageEncoded = "";
        ByteArrayBuffer baf;
        String loc_url;

        public convert_byte(Context context, Byte_interface byte_interface, String url) {
            this.byte_interface = byte_interface;
            loc_url = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Grows past its 1024-byte starting capacity as bytes are appended.
            baf = new ByteArrayBuffer(1024);
            InputStream is = null;
            try {


                URL imageUrl = new URL(loc_url);
                URLConnection ucon = imageUrl.openConnection();
                is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                int current = 0;
                // Reads one byte at a time until -1 marks the end of the stream; the buffered
                // stream keeps each single-byte read from reaching the network.
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }


            } catch (Exception e) {
                exception = true;
                Log.d("ImageManager", "ImageManager ASYNC TASK Error: " + e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (exception == false) {
                // Runs on the UI thread in onPostExecute. With Base64.DEFAULT the output has a line break
                // every 76 characters.
                imageEncoded = Base64.encodeToString(baf.toByteArray(), Base64.DEFAULT);
                Log.e("====BYTE=====", "===imageEncoded===" + imageEncoded);
                byte_interface.receive_base64(imageEncoded, exception);

            } else {
                byte_interface.receive_base64(imageEncoded, exception);
            }


        }


    }

}
