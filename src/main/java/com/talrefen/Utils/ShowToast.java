/*
 * Toast subclass kept as a helper that holds a Context: it shows short toasts, writes framed
 * logcat lines and reads colour strings from resources.
 */
package com.talrefen.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talrefen.R;

import java.util.Arrays;
import java.util.List;

public class ShowToast extends Toast
{
	Context contxt;

	public ShowToast(Context context) {
		super(context);
		this.contxt=context;
	}
	
	public void  showmessage(String message)
	{
		// Shows a fresh Toast built from contxt, not this instance.
		Toast.makeText(contxt,message, Toast.LENGTH_SHORT).show();
	}
	
	public void errorLog(String TAG,String identify_msg,String message) {
		// Writes =====identify_msg=======message; unlike AppLogger, this logging has no off
		// switch.
		Log.e(TAG,"====="+identify_msg+"======="+message);
	}
	
	public void debugLog(String TAG,String identify_msg,String message) {
		Log.d(TAG,"====="+identify_msg+"======="+message);
	}
	
	public void infoLog(String TAG,String identify_msg,String message) {
		Log.i(TAG,"====="+identify_msg+"======="+message);
	}
	
	public String admin_clr()
	{
		String admin_clr=contxt.getResources().getString(R.string.admin_clr);
		return admin_clr;
	}
	
	public List<String> get_grp_clr()
	{
		String[] clr_ary=contxt.getResources().getStringArray(R.array.grp_color_ary);
		// Fixed-size list backed by the array; add or remove throws UnsupportedOperationException.
		List<String> userlist = Arrays.asList(clr_ary);
		return userlist;
	}
}
