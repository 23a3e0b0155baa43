/*
 * Passes a read receipt request (sender JID, message id, group flag) on to the given
 * ReadReceiptInterface; a null callback makes the call do nothing.
 */
package com.talrefen.Chat;

import android.content.Context;

public class Send_readrecipt {
	Context context;
	
	public Send_readrecipt(Context con)
	{
		this.context=con;
	}
	
	public void send_message(String from_jid,String msgid,ReadReceiptInterface intf,int grp)
	{
		if(intf!=null){
			intf.sendmessage(from_jid, msgid,grp);
		}
	}

}
