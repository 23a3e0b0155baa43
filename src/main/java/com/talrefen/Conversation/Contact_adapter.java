/*
 * Shows a list of contacts, each row with a display name, a round thumbnail and an online marker.
 * Rows are read directly from user_list rather than from ArrayAdapter's own storage, and
 * updateList or notifydata trigger a redraw. Each inflated row gets a ViewHolder, font sizes from
 * settextsize and row, image and marker sizes chosen by Application.is10Tab and
 * Application.is7Tab. The thumbnail comes from the local file when it exists, otherwise from the
 * thumb URL. The online marker shows only while HieeService reports the user online and
 * fetch_user_presence reports the contact online.
 */
package com.talrefen.Conversation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrefen.Application;
import com.talrefen.CircularImageView;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;

import java.io.File;
import java.util.List;

public class Contact_adapter extends ArrayAdapter<Contact_Pojo>{
	final String TAG="Contact_adapter";
	/**
	 * These are reassigned from the views of each newly inflated row, so they only hold the last
	 * row's parameters.
	 */
	ViewGroup.LayoutParams img_params,row_params,online_params;

	Context context;
	List<Contact_Pojo> user_list;
	/**
	 * A single holder is shared by the adapter, and settextsize reads it. The text views must
	 * therefore be assigned before settextsize is called.
	 */
	ViewHolder holder;


	public Contact_adapter(Context ctx, int resource,List<Contact_Pojo> contct_pojo) {
		// No objects are given to the base class; the items live only in user_list, which getCount
		// and getView use.
		super(ctx, resource);
		user_list=contct_pojo;
		context=ctx;
	}
	
	@Override
    public int getCount() {
        // A null list passed to the constructor or updateList throws here.
        return user_list.size();
    }
	
	@Override
	public int getItemViewType(int position) {
		// Rows are not recycled, so a convertView never carries another row's image and sizes.
		return IGNORE_ITEM_VIEW_TYPE;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView reads this when the adapter is set; rows are not recycled, so the list may
		// grow past that count afterwards. For 0 or 1 rows the base count of 1 is used.
		return user_list.size() > 1 ? user_list.size() : super.getViewTypeCount();
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable if the list order changes.
		return (long) position;
	}
	
	public void notifydata(){
		// Used after the caller changes the same list in place, since the adapter holds that list
		// by reference.
		notifyDataSetChanged();
	}
	
	public void updateList(List<Contact_Pojo> contct_pojo){
		// Swaps in the caller's list by reference; later changes to it show after the next
		// refresh.
		user_list=contct_pojo;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_row, parent,false);
			holder.tv_username = (TextView) convertView.findViewById(R.id.txt_username);
			holder.tv_chat_conv = (TextView) convertView.findViewById(R.id.txt_user_conv);
			holder.user_profile_pic = (CircularImageView) convertView.findViewById(R.id.img_userimage1);
			holder.linear_user=(RelativeLayout)convertView.findViewById(R.id.linear_user);
			holder.img_user_linear = (LinearLayout) convertView.findViewById(R.id.img_user_linear);
			holder.img_online = (ImageView) convertView.findViewById(R.id.img_online);
			holder.linear_online = (LinearLayout) convertView.findViewById(R.id.linear_online);
			holder.relative_parent = (RelativeLayout) convertView.findViewById(R.id.relative_parent);
			holder.user_profile_pic.setBorderWidth(0);
			holder.user_profile_pic.setBorderColor(context.getResources().getColor(android.R.color.transparent));

			// This call has to come after the text views are found above, because settextsize
			// reads them through holder.
			settextsize();

			holder.tv_username.setTypeface(Application.helvetica_reg);
			holder.tv_chat_conv.setTypeface(Application.helvetica_reg);

			holder.tv_username.setTextColor(Color.parseColor("#292929"));
			holder.tv_chat_conv.setTextColor(Color.parseColor("#656666"));

			if (Application.is10Tab) {

				row_params = holder.relative_parent.getLayoutParams();
				row_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// The row height is 120 scaled by Utils.density and then truncated; for example,
				// density 1.5 gives 180 px.
				row_params.height = (int) (120*Utils.density);

				img_params = holder.img_user_linear.getLayoutParams();
				img_params.width = (int) (80*Utils.density);
				img_params.height =(int) (80*Utils.density);

				online_params = holder.linear_online.getLayoutParams();
				// Unlike the row and image sizes, the online marker size is in raw pixels and is
				// not scaled.
				online_params.width = 60;
				online_params.height = 60;

				holder.linear_online.setLayoutParams(online_params);
				holder.relative_parent.setLayoutParams(row_params);
				holder.img_user_linear.setLayoutParams(img_params);
			} else if (Application.is7Tab) {

				row_params = holder.relative_parent.getLayoutParams();
				row_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// The 7-inch sizes are all raw pixel values with no density scaling.
				row_params.height = 100;

				img_params = holder.img_user_linear.getLayoutParams();
				img_params.width = 80;
				img_params.height = 80;

				online_params = holder.linear_online.getLayoutParams();
				online_params.width = 30;
				online_params.height = 30;

				holder.linear_online.setLayoutParams(online_params);
				holder.relative_parent.setLayoutParams(row_params);
				holder.img_user_linear.setLayoutParams(img_params);
			}else{

				// On phones only the image container is resized; 60 times a density of 2.75 gives
				// 165 px.
				img_params = holder.img_user_linear.getLayoutParams();
				img_params.width = (int) (60*Utils.density);
				img_params.height = (int) (60*Utils.density);

				holder.img_user_linear.setLayoutParams(img_params);
			}
			// The holder is stored so that a reused row can skip the lookups above.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		AppLogger.e(TAG,"===getAdd_by()==="+user_list.get(position).getAdd_by()+"===getImage_path====="+user_list.get(position).getImage_path()+"===getThumb_image_path======="+user_list.get(position).getThumb_image_path());

		// A non-empty phone book name is preferred, otherwise the email is shown.
		if(user_list.get(position).getPhone_bookname()!=null&&user_list.get(position).getPhone_bookname().length()>0)
			holder.tv_username.setText(user_list.get(position).getPhone_bookname());
		else
			holder.tv_username.setText(user_list.get(position).getEmail());

		AppLogger.e(TAG,"===getThumb_image_path==="+user_list.get(position).getThumb_image_path()+"==ThumbUrl===="+user_list.get(position).getThumb());

		if(user_list.get(position).getThumb_image_path()!=null&&user_list.get(position).getThumb_image_path().length()>0){
			String fileName = new File(user_list.get(position).getThumb_image_path()).getName();
			String fileparent=new java.io.File(user_list.get(position).getThumb_image_path()).getParent();
			File output = new File( fileparent+"/",fileName);
			if(output.exists())
				Application.imageLoader.displayImage("file://"+user_list.get(position).getThumb_image_path(), holder.user_profile_pic);
			else
				Application.imageLoader.displayImage(user_list.get(position).getThumb(), holder.user_profile_pic);

		}else{
			// Without a local path, the URL must contain "http" and not be "none"; otherwise the
			// image view is left as it is.
			if(user_list.get(position).getThumb()!=null&&!user_list.get(position).getThumb().equals("none")&&user_list.get(position).getThumb().contains("http")){
				Application.imageLoader.displayImage(user_list.get(position).getThumb(), holder.user_profile_pic);
			}
		}


				// While the user is offline, no contact shows the online marker.
				if(!HieeService.UserOnline()){
					holder.img_online.setVisibility(View.GONE);
				}else{
					// Presence is keyed by the email with "@" replaced by "$", the same form used
					// when the contact is added to the roster.
					boolean presence_avail = Application.fetch_user_presence.isOnline(user_list.get(position).getEmail().replace("@", "$"));
					if(presence_avail){
						holder.img_online.setVisibility(View.VISIBLE);
						holder.img_online.setBackgroundResource(R.drawable.online);
					}else{
						holder.img_online.setVisibility(View.GONE);
					}
				}
			   
			return convertView;
	}
	
	/**
	 * Tablet sizes of 10 inches and phone sizes are set in sp; 7-inch tablets use the pixel values
	 * of dimension resources, hence COMPLEX_UNIT_PX.
	 */
	void settextsize(){
		
		if(Application.is10Tab){
			holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);
			holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_SP ,17);
		}else if(Application.is7Tab){
			holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX , context.getResources().getDimension(R.dimen.conv_user_font));
			holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX , context.getResources().getDimension(R.dimen.conv_sub_font));
		}else{
			holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_SP , 17);
			holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
		}
		
	}
	
	/**
	 * Caches the row's view lookups in the convertView tag.
	 */
	class ViewHolder {
		TextView tx_secheader,tv_username,tv_chat_conv;
		CircularImageView user_profile_pic;
		RelativeLayout linear_user, relative_parent;
		ImageView img_online;
		LinearLayout img_user_linear, linear_online;
	}
}
