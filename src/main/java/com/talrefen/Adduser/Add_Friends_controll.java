/*
 * Callbacks the add-friend task invokes: onload before the request, then a result or error method.
 */
package com.talrefen.Adduser;

import com.talrefen.Pojo.Adduser_pojo;

import java.util.List;

public interface Add_Friends_controll {

	public void onchnagescreen(List<Adduser_pojo> listitem);
	public void onload();
	public void onGeterror(String message);
	public void onSuccessfullyAdded(List<Adduser_pojo> listitem,String message);
	
}
