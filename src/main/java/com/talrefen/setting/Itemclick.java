/*
 * Callback for a contact selection: it receives the chosen contact, its position and a map of
 * contact keys to Boolean values.
 */
package com.talrefen.setting;

import com.talrefen.Pojo.Contact_Pojo;

import java.util.Map;

public interface Itemclick {
	
	
	void Onitemselect(Contact_Pojo df, int position,Map<String,Boolean> contacts);

}
