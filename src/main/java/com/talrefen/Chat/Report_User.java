package com.talrefen.Chat;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrefen.Registration.ImpProcess_Interface;
import com.talrefen.Registration.Signup_Async;
import com.talrefen.Registration.User_signup_pojo;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a user to report.php and hands the "report" reply to the caller, the same way
 * registration requests do.
 */
public class Report_User extends Signup_Async {

	public Report_User(Context context, String url, List<NameValuePair> nameValuePairs, ImpProcess_Interface imp_process) {
		super(imp_process, context, url, nameValuePairs, new ArrayList<User_signup_pojo>(), "report",
				new TypeReference<List<User_signup_pojo>>() {}, false);
	}
}
