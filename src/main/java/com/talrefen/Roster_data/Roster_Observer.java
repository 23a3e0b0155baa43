/*
 * Keeps the client's XMPP roster in step with presence updates and group-management messages from
 * the server. The constructor registers this object for roster exchange messages and attaches an
 * anonymous roster listener, but only when the shared connection in HieeService exists and is
 * authenticated; otherwise rem and roster stay null. Presence changes are passed to a
 * Roster_interface as Online or Offline, and newly added contacts are approved with a subscribed
 * presence. Each roster exchange message carries a tag that selects one of five group actions:
 * create, subject change, member removal, admin change or member insertion. Each action updates
 * the roster groups, the local database through Application helpers, and an optional
 * Group_info_update_interface.
 */
package com.talrefen.Roster_data;

import android.content.Context;
import android.content.Intent;

import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Conversation.Contact_Vcard;
import com.talrefen.HieeService;
import com.talrefen.Roster_interface;
import com.talrefen.Utils.AppLogger;
import com.talrefen.group.Group_info_update_interface;
import com.talrefen.group.RosterGroupTag;
import com.talrefen.group.User_info;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.RemoteRosterEntry;
import org.jivesoftware.smackx.RosterExchangeListener;
import org.jivesoftware.smackx.RosterExchangeManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Roster_Observer implements RosterExchangeListener
{

	Context context;
	
	/**
	 * Created in the constructor only for an authenticated connection; through it, roster exchange
	 * messages reach entriesReceived.
	 */
	RosterExchangeManager rem;
	/**
	 * Roster of the shared connection, set only by the constructor; showPresence and
	 * entriesReceived need it to be non-null.
	 */
	Roster roster;
    /**
     * Last presence seen by the listener, overwritten on every presenceChanged call.
     */
    Presence userpresence;
    Intent intent;
    /**
     * Names of the most recent start and end tags met by parsepacket; being fields, they keep
     * their values from one call to the next.
     */
    String start,endtag;
    /**
     * Group built by the latest create message; the other branches look groups up by name instead.
     */
    RosterGroup newGroup;
    /**
     * Receiver for Online/Offline updates; while null, presence changes are only logged.
     */
    Roster_interface roster_interface;
    /**
     * Optional receiver for subject and membership changes, set through group_update_notification.
     */
    Group_info_update_interface group_info_update;
    /**
     * Pieces of the last presence sender after splitting on '@'.
     */
    String[] get_fromuser;
    
    /**
     * Registers the receiver of Online/Offline updates; passing null stops them.
     */
    public void send_presnece(Roster_interface rinterface)
    {
    	 this.roster_interface=rinterface;
    }
    
    public void group_update_notification(Group_info_update_interface group_info_update_interface)
    {
    	 this.group_info_update=group_info_update_interface;
    }
    
	/**
	 * Registers listeners only if HieeService.xmppConnection is non-null and authenticated, so any
	 * callbacks arrive only when this object is built after login.
	 */
	public Roster_Observer(Context ctx) 
	{
		this.context=ctx;
		
		if (HieeService.xmppConnection!=null)
		{
		  if(HieeService.xmppConnection.isAuthenticated())
		  {
            rem = new RosterExchangeManager(HieeService.xmppConnection);
		    rem.addRosterListener(this);
		   
		    roster = HieeService.xmppConnection.getRoster();
		   
		    roster.addRosterListener(new RosterListener() { 
			 
	   	         @Override
	             public void presenceChanged(Presence presence) 
	   	         {
	   	        	    userpresence=presence;
	   	        	    
	   	        	    AppLogger.d("presence","====Roster_Observer===presence====="+presence.getFrom()+"=====status=="+presence.getStatus()+"====Mode===="+presence.getMode()+"===Type1=="+presence.getType());
	   	        	 
	   	        	    // Strip the domain part of the sender's JID
	   	        	    String fromuser=presence.getFrom();
	   	        	    // A sender such as alice@host/res is reduced to alice; a sender without
	   	        	    // '@' is passed on unchanged.
	   	        	    if(fromuser.contains("@"))
	   	        	    {
	   	        	    	get_fromuser=fromuser.split("@");
	   	        	    	 
	   	        	    	fromuser=get_fromuser[0];
	   	        	    	 
	   	        	    }
	   	        	 
	   	        	    AppLogger.d("presence","=======presence===roster_interface=="+roster_interface);
	   	        	    // The else below binds to the type check, so every type other than
	   	        	    // available, including unavailable and subscription requests, is reported
	   	        	    // as Offline; nothing is reported when no receiver is set.
	   	        	    if(roster_interface!=null)
	   	        	    if(presence.getType().equals(Presence.Type.available))
	   	        	    {
	   	        	        
	   	        	    	roster_interface.send_presence(fromuser, "Online");
	   	        	    	
	   	        	    }
	   	        	    else
	   	        	    {
	   	        	    
	   	        	    	roster_interface.send_presence(fromuser, "Offline");
	   	        	    	
	   	        	    }
	   	        	   
	   	        	    //vcard Implementation
	   	        	    if(presence.getSmallImg()!=null && presence.getUserImag()!=null && presence.getSmallImg().length()>0 && presence.getUserImag().length()>0)
					    {				        	
					    	Intent msgIntent = new Intent(context,Contact_Vcard.class);
							
							context.startService(msgIntent);
					    }
	   	        	  
	   	        	    	// Runs for every presence, whether or not a receiver is registered.
	   	        	    	parsepacket(presence,fromuser);
					
	   	        	    	if(presence.getStatus()!=null && presence.getStatus().length()>0)
							{
									
								if(presence.getStatus().equalsIgnoreCase("Replaced by new connection"))
									{ 
									   
										
										
									}
							}
	   	        	
	             }

			 @Override
			 public void entriesUpdated(Collection<String> collroster) 
			 {
				 // For each updated JID, while the connection is authenticated, the roster's
				 // subscription mode is set to accept_all, so Smack approves later subscription
				 // requests on its own.
				 for (Iterator<String> it =  collroster.iterator();it.hasNext();) 
				 {
			    	      String updated =  it.next();
			    	      updated.split("@");
			    	     
			    	      if(HieeService.xmppConnection!=null)
					       if(HieeService.xmppConnection.isAuthenticated())
			    		    {
			    		    	   HieeService.xmppConnection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
			    		    	   RosterEntry entry = roster.getEntry(updated);
			    		    }
			    		  
			     } 
			} 

			@Override
			public void entriesDeleted(Collection<String> collenc_roster) 
			{
				AppLogger.d("====entriesDeleted========","=====entriesDeleted====="+collenc_roster.size());
				
				// Each JID reported as deleted is removed from the local roster if it is still
				// listed; a failure on one entry is printed and the loop moves on to the next.
				for (String deleted_user : collenc_roster) 
				{
					 RosterEntry chkentry=roster.getEntry(deleted_user);
					 
						 AppLogger.d("====entriesDeleted========","=====chkentry====="+chkentry);
						 if(chkentry!=null)
						{
					     
					       try
					        {
				               roster.removeEntry(chkentry);
				              
				              
					        } 
					       catch (Exception e) {
					    	     e.printStackTrace();
					       }
							 
						}	
					
					
				}
				
				
			}

			@Override
			public void entriesAdded(Collection<String> collenc_roster) 
			{
				       AppLogger.d("====entriesadded_user=added_user========","==entriesadded_user=added_user====="); 
					   // Replies are addressed to the local part plus Config.IP, so bob@other is
					   // answered at bob@ followed by Config.IP, whatever its own domain.
					   for (String added_user : collenc_roster) 
					   {
						   Presence response;
						   
						   AppLogger.d("====entriesadded_user=added_user========","==entriesadded_user=added_user====="+added_user);  
						   RosterEntry chkentry=roster.getEntry(added_user);
						   
						   String[] user_phone=added_user.split("@");
						   
						   // With no roster entry yet, the request is approved and
						   // Application.create_roster builds the entry, using the local part as
						   // nickname.
						   if(chkentry==null)
						   {
							  try 
							  {
					               // Accept the subscription and create the roster entry
			                       response = new Presence(Presence.Type.subscribed);
			                
			                       response.setTo(user_phone[0]+"@"+Config.IP);
			               
			                       HieeService.xmppConnection.sendPacket(response);
			                      
					               Application.create_roster.Create_rosterEntry(added_user,user_phone[0]);
						           
							  } 
							  catch (Exception e) 
							   {
								  e.printStackTrace();
							   }
						   }
						   else
						   {
						   
								   
								    RosterPacket.ItemType usertype = chkentry.getType();
					                
								    // Type from means the contact already receives our presence
								    // but we do not receive theirs; approving again and calling
								    // createEntry requests the reverse subscription. Entries of
								    // other types are left alone.
								    if(usertype.equals(RosterPacket.ItemType.from))
								    {
									  try 
									  {
		                                  response = new Presence(Presence.Type.subscribed);
		               
		                                  response.setTo(user_phone[0]+"@"+Config.IP);
		               
		                                  HieeService.xmppConnection.sendPacket(response);
		                  
									      roster.createEntry(added_user, user_phone[0], null);
										    
									  }
									   catch (Exception e) 
									   {
										    e.printStackTrace();
									   }
								  }	
						   }
					   }
					   
					   
			}
			        
		  	});  
		  }
		}
		
	}
	
		 
	   /**
	    * Turns the presence back into XML and walks it with a pull parser, recording the latest
	    * tag names in start and endtag and checking text found under arg1 and arg2. Parser and
	    * read errors are printed and end the walk.
	    */
	   private void  parsepacket(Presence message,String fromuser)
		{
			
			  try 
			  {
			
			  XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		      // Namespace awareness makes getName return local names without prefixes.
		      factory.setNamespaceAware(true);
			  XmlPullParser xpp = factory.newPullParser();
		      
			  StringReader stringreader = new StringReader(message.toXML());
				
							
			
		      xpp.setInput(stringreader);
		  
				
				  int eventType=xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) 
			{
		           
		           
		        switch(eventType)
				 {
		        
		          
				 case XmlPullParser.START_DOCUMENT:
				  
				 break;
				 
				 case XmlPullParser.START_TAG:
				 
					start=xpp.getName();
					   
				
					
				 break;
				 
				 case XmlPullParser.END_TAG:
				  
					 endtag=xpp.getName();
					 
				 break;
				 
				 case XmlPullParser.TEXT:
				
					 
					
					  // start is the most recently opened tag, not necessarily the enclosing one,
					  // so text that follows </arg1> is still tested as arg1 text.
					  if(start.equalsIgnoreCase("arg1"))
						{
							 if(xpp.getText()!=null && xpp.getText().length()>0)
							 {
								   
								 if(xpp.getText().equalsIgnoreCase("Replaced by new connection"))
									{
									    
										
									}
							 }
						}
				       
					 
				        if(start.equalsIgnoreCase("arg2"))
						{
							 if(xpp.getText()!=null && xpp.getText().length()>0)
							 {
								   
								 if(xpp.getText().equalsIgnoreCase("Replaced by new connection"))
									{
									    
										
									}
							 }
						}
				 
			      }
				  
		          // Advances one event; the loop stops at END_DOCUMENT.
		          eventType=xpp.next();
				
			    }
		    } 
		      
			catch (XmlPullParserException e) 
		     {
			      e.printStackTrace();
		     } 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			  
		
	
		}


/**
 * Looks up the current presence of every roster entry; needs the constructor to have set roster.
 */
public void showPresence()  
{
		Collection<RosterEntry> ros = roster.getEntries();
		
		for (RosterEntry r : ros) 
		{  
			Presence userPresence=roster.getPresence(r.getUser());
		
			userPresence.getMode();
			
		} 

		
	}


	/**
	 * Chooses a branch by comparing roster_tag with the message strings of RosterGroupTag values;
	 * an unmatched tag does nothing. Any exception, including a null roster, is logged and stops
	 * the rest of this message.
	 */
	@Override
	public void entriesReceived(String from,String group_jid,String roster_tag,String group_subject,
			String user_jid,String new_admin_jid,Iterator<RemoteRosterEntry> remoteRosterEntries) {
		try
		{
		   
			AppLogger.e("====Roster=======","====remoteRosterEntries======="+from+"=====groupname========"+group_jid+"===roster_tag===="+roster_tag+"===remoteRosterEntries.hasNext()======"+remoteRosterEntries.hasNext());
			
			// Create: builds a roster group named group_jid, adds each listed member, subscribing
			// to any not yet in the roster, and then adds the sender the same way.
			if(roster_tag.equals(RosterGroupTag.rostergroup_create.roster_group_msg()))
			{
			
			   // If a group with this name already exists, Smack's createGroup throws and the
			   // catch below drops the whole message.
			   newGroup = roster.createGroup(group_jid);
	              while (remoteRosterEntries.hasNext()) 
	              {
		           RemoteRosterEntry remoteRosterEntry = remoteRosterEntries.next();
				  
		           AppLogger.e("====Roster=======","====remoteRosterEntries=====getName==" + remoteRosterEntry.getName()+"====remoteRosterEntry====getUser====="+remoteRosterEntry.getUser()+"=========="+remoteRosterEntry.getGroupArrayNames().length);
				   
				   RosterEntry entry = roster.getEntry(remoteRosterEntry.getUser());
					
				   RosterEntry entry1;
				   
				   if(entry!=null)
					{
						newGroup.addEntry(entry);
								
					}
				   else
				   {
						
						// An unknown member is approved and added; because createEntry returns
						// nothing, the entry is fetched again and grouped only if the roster now
						// lists it.
						Presence response = new Presence(Presence.Type.subscribed);
		                
					    // Unlike the sender path below, the member JID is used as received, not
					    // rebuilt from its local part and Config.IP.
					    response.setTo(remoteRosterEntry.getUser());
		         
					    HieeService.xmppConnection.sendPacket(response);
		             
						roster.createEntry(remoteRosterEntry.getUser(), remoteRosterEntry.getName(), null);
						
						entry1 = roster.getEntry(remoteRosterEntry.getUser());
						
						if(entry1!=null)
						{
							newGroup.addEntry(entry1);
									
						}
					}
				}
				   
					  // The sender of the create message is put in the new group as well.
					  RosterEntry entry = roster.getEntry(from);
					   
					    if(entry!=null)
						{
							newGroup.addEntry(entry);
									
						}
					    else
					    {
					    	   // The group admin is not in the roster yet: subscribe and add it
					    	   String[] admin_id=from.split("@");
					    	   
			                   Presence response = new Presence(Presence.Type.subscribed);
			               
			                   // The sender is addressed by local part plus Config.IP, so admin@x
			                   // becomes admin@ followed by Config.IP.
			                   response.setTo(admin_id[0]+"@"+Config.IP);
			               
			                   HieeService.xmppConnection.sendPacket(response);
			                  
			                   roster.createEntry(admin_id[0]+"@"+Config.IP, admin_id[0], null);
					    	
					    	AppLogger.e("==RosterGroup==","==admin_id[0]==="+admin_id[0]);
					    	
					    	entry = roster.getEntry(admin_id[0]+"@"+Config.IP);
					    	if(entry!=null)
					    	{
					    		newGroup.addEntry(entry);
					    	}
					   
			      }
			 
		}      
		else if(roster_tag.equals(RosterGroupTag.rostergroup_change_subject.roster_group_msg()))
		{
			
			AppLogger.e("====Roster=======","====group_subject======="+group_subject+"===group_jid===="+group_jid);
			   
			 // Subject change: stores the new subject in the database first, then informs the
			 // optional listener.
			 Application.insertdata.Update_group_subject(group_subject, group_jid);
			
			 if(group_info_update!=null)
				 group_info_update.Group_subject_update(group_subject, group_jid);
			 
		}
		else if(roster_tag.equals(RosterGroupTag.rostergroup_delete.roster_group_msg()))
		{
			 AppLogger.e("====Roster=======","====user_jid======="+user_jid+"===group_jid===="+group_jid+"===new_admin_jid=="+new_admin_jid);
			
			  // Member removal: user_jid arrives as a bare local part, so the group entry is found
			  // by appending '@' and Config.IP.
			  RosterGroup roster_grp=roster.getGroup(group_jid);
						 
			  AppLogger.e("====Roster=======","====roster_grp======="+roster_grp);
			  if(roster_grp!=null)
			  {
			  AppLogger.e("====Roster=======","====roster_grp==getName====="+roster_grp.getName());
			 
			  RosterEntry roster_entry=roster_grp.getEntry(user_jid+"@"+Config.IP);  
			 
			  AppLogger.e("====Roster=======","====user_jid======="+roster_grp.getName()+"=1111111=getEntryCount==="+roster_grp.getEntryCount());
			  AppLogger.e("====Roster=======","====roster_entry======="+roster_entry);
			        	  if(roster_entry!=null)
			        		  roster_grp.removeEntry(roster_entry);
			         AppLogger.e("====Roster=======","====user_jid======="+roster_grp.getName()+"=222222=getEntryCount==="+roster_grp.getEntryCount()+"=2222222=getName======"+(roster_entry!=null ? roster_entry.getName() : null));
			  }
			         
			         // The database row and listener call run even when no roster group exists;
			         // this branch passes 0 and an empty admin, whereas the admin branch passes 1
			         // and new_admin_jid.
			         Application.dbhelper.delete_user_from_group(group_jid, user_jid);
			         
			         if(group_info_update!=null)
			        	 group_info_update.Group_user_update(group_jid, user_jid, 0, "");
			         
			        	 // When the removed member is the current user's chat identity, the user
			        	 // also joins and leaves the group's chat room.
			        	 if(user_jid.equals(Application.prefrence.get_user_email_for_chat()))
			         {
			        		 remove_frm_group(group_jid);
			         }
			        	 
			        
			}
		else if(roster_tag.equals(RosterGroupTag.rostergroup_admin.roster_group_msg()))
		{
			 AppLogger.e("===RosterTag===","=====new_admin_jid===="+new_admin_jid+"====group_jid===="+group_jid);
			 
			 AppLogger.e("====Roster=======","====user_jid======="+user_jid+"===group_jid===="+group_jid+"===new_admin_jid=="+new_admin_jid);
			 
			  // Admin change: removes user_jid from the group exactly as the removal branch does,
			  // then records new_admin_jid as admin.
			  RosterGroup roster_grp=roster.getGroup(group_jid);
						 
			  AppLogger.e("====Roster=======","====roster_grp======="+roster_grp);
			  if(roster_grp!=null)
			  {
			  AppLogger.e("====Roster=======","====roster_grp==getName====="+roster_grp.getName());
			 
			  RosterEntry roster_entry=roster_grp.getEntry(user_jid+"@"+Config.IP);  
			 
			  AppLogger.e("====Roster=======","====user_jid======="+roster_grp.getName()+"=1111111=getEntryCount==="+roster_grp.getEntryCount());
			  AppLogger.e("====Roster=======","====roster_entry======="+roster_entry);
			        	 if(roster_entry!=null)
			        		  roster_grp.removeEntry(roster_entry);
			         AppLogger.e("====Roster=======","====user_jid======="+roster_grp.getName()+"=222222=getEntryCount==="+roster_grp.getEntryCount()+"=2222222=getName======"+(roster_entry!=null ? roster_entry.getName() : null));
			  }
			         
			         Application.dbhelper.delete_user_from_group(group_jid, user_jid);
			         
			         Application.insertdata.Update_group_admin(group_jid, new_admin_jid);
			         
			         if(group_info_update!=null)
			         
			        	 group_info_update.Group_user_update(group_jid, user_jid, 1,new_admin_jid);
			        	 
			        	 if(user_jid.equals(Application.prefrence.get_user_email_for_chat()))
				         {
				        		 remove_frm_group(group_jid);
				         }
				}

			       else if(roster_tag.equals(RosterGroupTag.rostergroup_insert.roster_group_msg()))
			       {
			        	AppLogger.e("====.rostergroup_insert=======","====user_jid======="+user_jid+"===group_jid==="+group_jid);
			        	
			        	// Several members may arrive comma-separated: "a,b" adds a and then b, and
			        	// a single value is added directly.
			        	if(user_jid.contains(","))
			        	{
			        		  String[] user_jid_list=user_jid.split(",");
			        		  
			        		  for(int i=0;i<user_jid_list.length;i++)
			        		  {
			        			 AppLogger.e("===roster tag===", "==user_jid_list==FOR="+user_jid_list[i]);
			        			 add_user_in_contact(user_jid_list[i], group_jid);
			        		  }
			        	}
			        	else
			        	{
			        		AppLogger.e("===roster tag===", "==user_jid=ELSE=="+user_jid);
			        		add_user_in_contact(user_jid, group_jid);
			        	}
			        	
			         }
		} 
		catch (Exception e)
		{
			AppLogger.e("===RosterTag", "==entriesReceived===Exception===="+e);
		}
	}



    /**
     * Joins the room group_jid@conference. followed by Config.IP, using group_jid as nickname, and
     * leaves it at once; failures are only logged.
     */
    void remove_frm_group(String group_jid)
    {
    	
    	  MultiUserChat muc;
		  try 
		  {
			
			  muc = new MultiUserChat(HieeService.xmppConnection,group_jid+"@conference."+Config.IP);
			  
			  muc.join(group_jid);
			   
			  muc.leave();
			  
			
		 } 
		  catch (Exception e) 
		  {
			AppLogger.e("===RosterTag===", "=remove_frm_group=Exception=="+e);
		  }
    	
    }
    
    

    
	/**
	 * Makes sure a member is present in the contact table, the group member table and the roster
	 * group. The contact step is skipped when a contact row exists and the group steps when the
	 * member is already counted, so a repeat for the same member and group adds nothing.
	 */
	void add_user_in_contact(String user_jid,String group_jid)
	{

		try 
		{
				   User_info existng_grop_pojo=Application.dbhelper.fetch_username_frm_eid(user_jid.replace("$", "@"));
					
				    // A count of zero means there is no contact row; one is then built from the
				    // member's vCard and skipped if the vCard cannot be loaded.
				    if((existng_grop_pojo.cnt)==0)
					{
						AppLogger.e("Roster==", "===existng_grop_pojo ===RosterObserver add contact=========");
						VCard vcard=Application.vcard_entry.loadvacard(user_jid+"@"+Config.IP);
						
						if(vcard!=null)
						{
							
					        String admin_user_nm=Application.vcard_entry.getNickname();
					       
					        String imgpath=Application.vcard_entry.getImagepath();
					        
					        AppLogger.e("===RosterTag", "===imgpath===="+imgpath);
					        
							// Nickname and image path are read from Application.vcard_entry right
							// after loadvacard.
							Application.insertdata.insert_Contact_query("",user_jid.replace("$", "@"),"","",admin_user_nm,1,2,imgpath,"","","","",0,0,Add_by.EMAIL.add_by_tag(),"");
				
							
						}
						
						
					}
					
					// Membership is recorded only if the member is not yet counted in this group;
					// the roster group is created when missing.
					int cnt=Application.dbhelper.count_user_in_grp(group_jid, user_jid);
					
					if(cnt==0)
					{
						 Application.insertdata.insert_Group_UserInfo(group_jid, user_jid,"n", 1, "",0);
						   
						   RosterGroup roster_grp=roster.getGroup(group_jid);
						   if(roster_grp==null)
							   roster_grp=roster.createGroup(group_jid);
						   
						   RosterEntry entry = roster.getEntry(user_jid+"@"+Config.IP);
						   
						   RosterEntry entry1;
						    
						    if(entry!=null)
							{
							    roster_grp.addEntry(entry);
										
							}
						    else
						    {
								
								// As in entriesReceived, an unknown member is approved and added
								// with the raw user_jid as nickname, then fetched again and
								// grouped only if it now exists.
								Presence response = new Presence(Presence.Type.subscribed);
				                
							    response.setTo(user_jid+"@"+Config.IP);
				         
							    HieeService.xmppConnection.sendPacket(response);
				             
								roster.createEntry(user_jid+"@"+Config.IP, user_jid, null);
								
								entry1 = roster.getEntry(user_jid+"@"+Config.IP);
								
								if(entry1!=null)
								{
									roster_grp.addEntry(entry1);
											
								}
							}
					}
		
		   } 
		   catch (Exception e) 
		   {
			  AppLogger.e("===roster tag====","==add_user_in_contact=Exception===="+e);
		   }
		
	}
	  	    		
}
