/*
 * Renders contacts as list rows for choosing or removing group members and reports every change
 * through Itemclick. Selection state is a map from email to Boolean taken from the
 * Select_frnd_pojo singleton, so it is shared with other users of that singleton. In screen code 1
 * each row shows a checkbox, and tapping the row or the box toggles that email's flag. Otherwise a
 * delete button clears the flag and drops the row from the list. Row height, picture size and text
 * size follow the tablet flags in Application.
 */
package com.talrefen.group;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.MLRoundedImageView;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.setting.Itemclick;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Select_frnd_adapter extends ArrayAdapter<List<Contact_Pojo>>{

	List<Contact_Pojo> user_list;
	Context context;
	Itemclick itemclicklistener;
	LayoutParams row_params,img_params;
	/**
	 * Shared by getView and settextsize; settextsize reads it, so it must hold the current row's
	 * holder before that call.
	 */
	ViewHolder holder;
	/**
	 * Keyed by email; a missing key means the contact was never toggled and counts as unselected.
	 */
	Map<String, Boolean> select_user = new HashMap<>();
	Select_frnd_pojo frnd_pojo;
	/**
	 * 1 selects checkbox mode; any other value selects delete-button mode.
	 */
	int screen_code;
	final String TAG="Contact_adapter";

	public Select_frnd_adapter(Context ctx, int resource, List<Contact_Pojo> contct_pojo,
			Itemclick click_event,int screen) {
		// The superclass gets no item list; getCount and getView read user_list instead.
		super(ctx, resource);
		context = ctx;
		user_list = contct_pojo;
		itemclicklistener = click_event;
		screen_code = screen;
		frnd_pojo = Select_frnd_pojo.getInstance();
		select_user = frnd_pojo.getSelect_user();

	}

	@Override
	public int getCount() {
		return user_list.size();
	}

	/**
	 * Each position is its own view type, so a recycled row is only handed back to the same
	 * position. With zero or one items, getViewTypeCount falls back to the superclass count.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return (user_list.size() > 1) ? user_list.size() : super
				.getViewTypeCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Lets the row listeners below trigger a redraw.
	 */
	public void notifydata() {
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's views so a recycled row skips findViewById; it is stored as the row's tag.
	 */
	class ViewHolder {
		TextView tv_username, tv_chat_conv;
		MLRoundedImageView user_profile_pic;
		RelativeLayout relative_user;
		LinearLayout img_user_linear;
		CheckBox checkbox;
		Button frnd_dele;

	}

	/**
	 * Swaps in a new list and redraws; select_user keeps its entries because it is keyed by email,
	 * not position.
	 */
	public void updateList(List<Contact_Pojo> contct_pojo) {
		user_list = contct_pojo;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflation, styling, sizing and the mode-specific controls happen only for a new row; a
		// recycled row keeps them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_frnd_row, parent, false);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.txt_username);
			holder.tv_chat_conv = (TextView) convertView
					.findViewById(R.id.txt_user_conv);
			holder.user_profile_pic = (MLRoundedImageView) convertView
					.findViewById(R.id.img_userimage1);
			holder.relative_user = (RelativeLayout)convertView.findViewById(R.id.relative_user);
			holder.img_user_linear = (LinearLayout)convertView.findViewById(R.id.img_user_linear);
			holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkBox1);
			holder.frnd_dele = (Button)convertView.findViewById(R.id.frnd_dele);
			
			holder.tv_chat_conv.setVisibility(View.VISIBLE);
			// Must follow the holder assignment above, since settextsize styles the fields of
			// holder.
			settextsize();
			holder.tv_username.setTypeface(Application.helvetica_reg);
			holder.tv_chat_conv.setTypeface(Application.helvetica_reg);
			holder.tv_username.setTextColor(Color.parseColor("#292929"));
			holder.tv_chat_conv.setTextColor(Color.parseColor("#656666"));
			
			// Example: with density 2.0 a phone row is 180 px high with a 122 px picture, a 7-inch
			// tablet row is 240 px with 150 px, and a 10-inch tablet row is 260 px with 160 px.
			if (Application.is10Tab) {
				row_params = holder.relative_user.getLayoutParams();
				row_params.width=LayoutParams.MATCH_PARENT;
				row_params.height=(int) (130*Utils.density);

				img_params = holder.img_user_linear.getLayoutParams();
				img_params.width=(int) (80*Utils.density);
				img_params.height=(int) (80*Utils.density);
			} 
			else if(Application.is7Tab)
			{
				row_params = holder.relative_user.getLayoutParams();
				row_params.width=LayoutParams.MATCH_PARENT;
				row_params.height=(int) (120*Utils.density);

				img_params = holder.img_user_linear.getLayoutParams();
				img_params.width=(int) (75*Utils.density);
				img_params.height=(int) (75*Utils.density);
			}
			else
			{
				row_params = holder.relative_user.getLayoutParams();
				row_params.width=LayoutParams.MATCH_PARENT;
				row_params.height=(int) (90*Utils.density);

				img_params = holder.img_user_linear.getLayoutParams();
				img_params.width=(int) (61*Utils.density);
				img_params.height=(int) (61*Utils.density);
			}
			holder.relative_user.setLayoutParams(row_params);
			holder.img_user_linear.setLayoutParams(img_params);


			if (screen_code == 1) {
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.frnd_dele.setVisibility(View.GONE);
			}else{
				holder.frnd_dele.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
			holder.checkbox.setTag(position);
		}

		Log.e(TAG, "===getAdd_by()==="+user_list.get(position).getAdd_by());
		// The Add_by tag picks what the two text lines show. Contacts show the phone-book name and
		// phone, email adds show username and email, and user adds set only the username, leaving
		// the second line as it was. A missing or empty tag falls back to username and email.
		if(user_list.get(position).getAdd_by()!=null && user_list.get(position).getAdd_by().length()!=0){
			if(user_list.get(position).getAdd_by().equals(Add_by.CONTACT.add_by_tag())){
				holder.tv_username.setText(user_list.get(position)
						.getPhone_bookname());
				holder.tv_chat_conv.setText(user_list.get(position).getPhone());
			}
			else if(user_list.get(position).getAdd_by().equals(Add_by.EMAIL.add_by_tag())){
				holder.tv_username.setText(user_list.get(position)
						.getUsername());
				holder.tv_chat_conv.setText(user_list.get(position).getEmail());
			}
			else if(user_list.get(position).getAdd_by().equals(Add_by.USER.add_by_tag())){
				holder.tv_username.setText(user_list.get(position)
						.getUsername());
			}
		}else{
			holder.tv_username.setText(user_list.get(position)
					.getUsername());
			holder.tv_chat_conv.setText(user_list.get(position).getEmail());
		}

		// An existing local thumbnail file is shown first. If the path is set but the file is
		// absent, the remote thumb URL is shown. With no path, the remote URL is used only when it
		// is not "none" and contains "http".
		if (user_list.get(position).getThumb_image_path()!=null) {
			String fileName = new File(user_list.get(position).getThumb_image_path()).getName();
			String fileparent = new File(user_list.get(position).getThumb_image_path()).getParent();
			File n_f = new File(fileparent+"/", fileName);
			if (n_f.exists()) {
				Application.imageLoader.displayImage("file://" + user_list.get(position).getThumb_image_path(),
						holder.user_profile_pic, Application.options);
			}else{
				String[] fnm = user_list.get(position).getEmail().split("\\.");
				Log.e("=FileName==","==="+fnm.length+"=fnm[0]=="+fnm[0]);
				fnm[0].replace("@","");
					Application.imageLoader.displayImage(user_list.get(position).getThumb(),
							holder.user_profile_pic, Application.options);
			}
		}
		else if(user_list.get(position).getThumb()!=null) {
			if(!user_list.get(position).getThumb().equals("none") && user_list.get(position).getThumb().contains("http") ) {
				Application.imageLoader.displayImage(user_list.get(position).getThumb(),
						holder.user_profile_pic, Application.options);
				String[] fnm = user_list.get(position).getEmail().split("\\.");
				fnm[0].replace("@","");
			}
		}

		Log.e(TAG, "===getEmail===="+user_list.get(position).getEmail());
		// The checkbox drawable changes only when the email has an entry; rows without one keep
		// their current drawable.
		Boolean selected = select_user.get(user_list.get(position).getEmail());
		Log.e(TAG, "===getEmail===bbbb="+selected);
		if (selected!=null) {
			Log.e(TAG, "===getEmail===bbbb===user_list=="+String.valueOf(select_user.get(user_list.get(position).getEmail())));
			if(select_user.get(user_list.get(position).getEmail())){
				holder.checkbox.setButtonDrawable(R.drawable.chkbox);
			}else{
				holder.checkbox.setButtonDrawable(R.drawable.unchkbox);
			}
		}

		// Delete mode marks the email unselected, tells the listener with 0, then removes the row
		// from user_list and redraws.
		holder.frnd_dele.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				select_user.put(user_list.get(position).getEmail(), false);
				itemclicklistener.Onitemselect(user_list.get(position), 0,select_user);
				Log.e(TAG, "=====user_list.size()==="+user_list.size());
				user_list.remove(position);
				frnd_pojo.select_frndlist.remove(user_list);
				notifydata();
			}
		});


		// The toggle follows the map, not isChecked: an email mapped to true flips to false and
		// reports 0, while an email with no entry becomes true and reports 1.
		holder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Boolean b = select_user.get(user_list.get(position).getEmail());
				if (b!=null) {
					if(select_user.get(user_list.get(position).getEmail())){
						select_user.put(user_list.get(position).getEmail(), false);
						itemclicklistener.Onitemselect(user_list.get(position), 0,select_user);

					}else{
						select_user.put(user_list.get(position).getEmail(), true);
						itemclicklistener.Onitemselect(user_list.get(position), 1,select_user);
					}
				}else{

					select_user.put(user_list.get(position).getEmail(), true);
					itemclicklistener.Onitemselect(user_list.get(position), 1,select_user);	
				}
				notifydata();
			}
		});
		// Row taps toggle the same way as the checkbox, but only in screen code 1; in other modes
		// a tap does nothing.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (screen_code == 1) {
					Boolean b = select_user.get(user_list.get(position).getEmail());
					if (b!=null) {
						if(select_user.get(user_list.get(position).getEmail())){
							select_user.put(user_list.get(position).getEmail(), false);
							itemclicklistener.Onitemselect(user_list.get(position), 0,select_user);
						}else{
							select_user.put(user_list.get(position).getEmail(), true);
							itemclicklistener.Onitemselect(user_list.get(position), 1,select_user);
						}
					}else{

						select_user.put(user_list.get(position).getEmail(), true);
						itemclicklistener.Onitemselect(user_list.get(position), 1,select_user);	
					}
					notifydata();
				}}});

		return convertView;

	}
	/**
	 * 10-inch tablets use fixed sp sizes, 7-inch tablets take pixel sizes from dimension
	 * resources, and other devices scale 16 and 14 px by Application.font_size; a font_size of 2
	 * gives 32 and 28 px.
	 */
	void settextsize()
	{
		
		if (Application.is10Tab) {
			holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		} 
		else if(Application.is7Tab)
		{
			holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.conv_user_font));
			holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.conv_sub_font));
		}
		else
		{
			holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16*Application.font_size);
			holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14*Application.font_size);
		}
		
	}

}
