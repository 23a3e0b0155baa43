package com.talrefen.Chat;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrefen.Registration.ImpProcess_Interface;
import com.talrefen.Registration.Signup_Async;
import com.talrefen.Registration.User_signup_pojo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a user report to report.php and hands the "report" array of the reply to the
 * ImpProcess_Interface callbacks, the same way Signup_Async does for registration.
 */
public class Report_User extends Signup_Async {

	public Report_User(Context context, String url, List<NameValuePair> nameValuePairs,
			ImpProcess_Interface imp_process) {
		super(imp_process, context, url, nameValuePairs, new ArrayList<User_signup_pojo>(), "report",
				new TypeReference<List<User_signup_pojo>>() {
				}, false);
	}
}
