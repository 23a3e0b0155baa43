/*
 * Runs on the IntentService worker thread, going through every stored group and requesting a
 * thumbnail download for groups that have a picture URL but no stored picture path or thumbnail
 * path. If a stored picture path exists and the file is on disk, no download is requested, even
 * when the thumbnail path is empty. Downloads go through BitmapManager at 200 by 200, with the
 * group jid passed twice.
 */
package com.talrefen.Conversation;

import android.app.IntentService;
import android.content.Intent;

import com.talrefen.Application;
import com.talrefen.group.ManageGroup_detail_pojo;

import java.io.File;
import java.util.List;

public class User_group_details extends IntentService
{
	/**
	 * The system needs this no-argument constructor to create the service from the manifest.
	 */
	public User_group_details() {
		super("User_group_details");
	}
 
	public User_group_details(String name) {
		super(name);
	}
	@Override
	protected void onHandleIntent(Intent intent)
	{
		List<ManageGroup_detail_pojo> manage_grp_det = Application.dbhelper.fetch_all_group_details();
		
		for(int i =0;i < manage_grp_det.size();i++)
		{
			if(manage_grp_det.get(i).getGroup_pic_url() != null 
					&& manage_grp_det.get(i).getGroup_pic_url().length() > 0 
					&& (manage_grp_det.get(i).getGroup_pic_path() == null || 
					manage_grp_det.get(i).getGroup_pic_path().length() == 0 || 
					manage_grp_det.get(i).getGroup_pic_thumbpath() == null
					|| manage_grp_det.get(i).getGroup_pic_thumbpath().length() == 0))
			{
				
				String picPath = manage_grp_det.get(i).getGroup_pic_path();
				boolean hasPath = picPath != null && picPath.length() > 0;
				String fileName = hasPath ? new File(picPath).getName() : null;
				String fileparent = hasPath ? new File(picPath).getParent() : null;

				File output = hasPath ? new File(fileparent + "/", fileName) : null;
				
				// With no stored path, output is null, so the download is always requested.
				if(output == null || !output.exists())
				{
					Download_Image.BitmapManager.INSTANCE.loadBitmap(manage_grp_det.get(i).getGroup_pic_thumburl(), 200, 200,
							manage_grp_det.get(i).getGroup_jid(), manage_grp_det.get(i).getGroup_jid(), 1);
				}
			}
		}
	}
}
