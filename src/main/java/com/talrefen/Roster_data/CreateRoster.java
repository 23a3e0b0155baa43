/*
 * Adds a contact to the XMPP roster of the shared connection, but only when that connection is up
 * and the contact has no entry yet. The contact's JID is built by replacing every "@" in the email
 * with "$" and appending "@" plus Config.IP.
 */
package com.talrefen.Roster_data;

import android.content.Context;

import com.talrefen.Config;
import com.talrefen.HieeService;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;

public class CreateRoster {
	
	Roster roster;
	Context context;
	

	
	public  CreateRoster(Context ctx){
		
		context=ctx;
		
	}
	
	public void Create_rosterEntry(String email_id,String rosternanem){
		if(HieeService.xmppConnection!=null && HieeService.xmppConnection.isConnected()){
		roster = HieeService.xmppConnection.getRoster();
		RosterEntry chkentry=roster.getEntry(email_id.replace("@", "$")+"@"+Config.IP);
		if(chkentry==null){
		try {
			roster.createEntry(email_id.replace("@", "$")+"@"+Config.IP,rosternanem,null);

		} catch (XMPPException e) {
			e.printStackTrace();
		}
		}
		}
	}
}
