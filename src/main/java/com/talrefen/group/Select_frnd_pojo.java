/*
 * Holds one shared pair of selection data, a list of Contact_Pojo entries and a String-to-Boolean
 * map, reached through getInstance so that callers in the process see the same lists.
 */
package com.talrefen.group;

import com.talrefen.Pojo.Contact_Pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Select_frnd_pojo {

	public List<Contact_Pojo> select_frndlist = new ArrayList<Contact_Pojo>();

	Map<String, Boolean> select_user = new HashMap<String, Boolean>();

	public Map<String, Boolean> getSelect_user() {
		return select_user;
	}

	public void setSelect_user(Map<String, Boolean> select_user) {
		this.select_user = select_user;
	}

	public List<Contact_Pojo> getSelect_frndlist() {
		return select_frndlist;
	}

	public void setSelect_frndlist(List<Contact_Pojo> select_frndlist) {
		this.select_frndlist = select_frndlist;
	}

	private static Select_frnd_pojo instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Select_frnd_pojo getInstance() {
		if (instance == null)
			instance = new Select_frnd_pojo();
		return instance;
	}

	public void set_Select_frnd_pojo(List<Contact_Pojo> frnd_list) {
		select_frndlist = frnd_list;
	}

}
