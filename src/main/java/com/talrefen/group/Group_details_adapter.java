/*
 * Binds a list of group members to rows that show a name, a profile picture and, depending on the
 * viewer, either labels or a selection checkbox. new_is_admin picks the mode. When it is 0, rows
 * show an Admin label and a marker for the signed-in user. Any other value shows the checkbox, and
 * 1 also makes the whole row clickable. Checked members are kept in checked_jids by user_jid so a
 * recycled row restores its own member's state, and each newly checked member is reported to the
 * Dialog_event_interface with its jid, name and checkbox. Row views are reused through the
 * Viewholder stored as the view's tag.
 */
package com.talrefen.group;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrefen.Application;
import com.talrefen.CircularImageView;
import com.talrefen.Config;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smackx.packet.VCard;

public class Group_details_adapter extends ArrayAdapter<Group_details_pojo> {

	Context context;
	int xml_resource;

	/**
	 * This is the same list given to the ArrayAdapter superclass. getCount and every lookup by
	 * position read it.
	 */
	List<Group_details_pojo> grp_det;
	int new_is_admin;
	Dialog_event_interface dialog_event_interface;
	// the members whose boxes are checked; a reused row shows its own member's state
	Set<String> checked_jids = new HashSet<String>();

	public Group_details_adapter(Context ctx, int resource,
			List<Group_details_pojo> grp_det_pojo, int is_admin,
			Dialog_event_interface dialog_interface) {
		super(ctx, resource, grp_det_pojo);
		context = ctx;
		grp_det = grp_det_pojo;
		xml_resource = resource;
		new_is_admin = is_admin;
		dialog_event_interface = dialog_interface;

	}

	@Override
	public int getCount() {
		return grp_det.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Viewholder holder;
		// Child views, sizes and the row click listener are set up only when a row is inflated.
		// Everything after the if/else runs on every bind.
		if (convertView == null) {

			LayoutInflater lf = LayoutInflater.from(context);

			holder = new Viewholder();
			convertView = lf.inflate(xml_resource, parent, false);

			holder.txt_username = (TextView) convertView
					.findViewById(R.id.txt_username);
			holder.txt_is_admin = (TextView) convertView
					.findViewById(R.id.txt_is_admin);

			holder.txt_user_conv = (TextView) convertView
					.findViewById(R.id.txt_user_conv);
			holder.user_pic = (CircularImageView) convertView
					.findViewById(R.id.img_userimage1);

			holder.txt_login_user = (TextView) convertView
					.findViewById(R.id.txt_login_user);

			holder.img_user_linear = (LinearLayout) convertView
					.findViewById(R.id.img_user_linear);

			holder.linear_user = (RelativeLayout) convertView
					.findViewById(R.id.linear_user);

			holder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);

			ViewGroup.LayoutParams img_params = holder.img_user_linear.getLayoutParams();
			ViewGroup.LayoutParams row_parms = holder.linear_user.getLayoutParams();

			holder.user_pic.setBorderWidth(0);
			holder.user_pic.setBorderColor(context.getResources().getColor(
					android.R.color.transparent));

			// On 10-inch tablets and phones the sizes are multiplied by Utils.density, while
			// 7-inch tablets use the numbers as raw pixels. With density 2.0, a phone row is 180
			// pixels tall and its picture is 122 by 122.
			if (Application.is10Tab) {
				row_parms.width = ViewGroup.LayoutParams.MATCH_PARENT;
				row_parms.height = (int) (125 * Utils.density);

				img_params.width = (int) (75 * Utils.density);
				img_params.height = (int) (75 * Utils.density);
			} else if (Application.is7Tab) {
				row_parms.width = ViewGroup.LayoutParams.MATCH_PARENT;
				row_parms.height = 100;

				img_params.width = 75;
				img_params.height = 75;
			} else {
				row_parms.width = ViewGroup.LayoutParams.MATCH_PARENT;
				row_parms.height = (int) (90 * Utils.density);

				img_params.width = (int) (61 * Utils.density);
				img_params.height = (int) (61 * Utils.density);
			}
			holder.img_user_linear.setLayoutParams(img_params);
			holder.linear_user.setLayoutParams(row_parms);

			holder.linear_user.setGravity(Gravity.CENTER);
			// The listener is attached once per inflated view. It therefore reads holder.position,
			// which each bind updates, rather than the position of the bind that created it.
			if (new_is_admin == 1) {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("===convertView==",
								"=====convertView======click==");
						if (new_is_admin == 1) {
							// A row click swaps only the drawable and never calls setChecked. The
							// box's checked state and checked_jids stay unchanged, and the
							// callback fires whenever the box is not checked.
							if (holder.checkBox1.isChecked()) {
								holder.checkBox1
										.setButtonDrawable(R.drawable.unchkbox);

							} else {
								holder.checkBox1
										.setButtonDrawable(R.drawable.chkbox);
								dialog_event_interface.on_Item_check(
										grp_det.get(holder.position).user_jid,
										grp_det.get(holder.position).username,
										holder.checkBox1);
							}
						}

					}
				});

			}

			convertView.setTag(holder);

		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// This must be set on every bind so the row click acts on the member the row now shows.
		holder.position = position;

		if (grp_det.get(position).username != null
				&& grp_det.get(position).username.length() > 0) {
			holder.txt_username.setText(grp_det.get(position).username);
		} else {

			VCard vcard = Application.vcard_entry.loadvacard(grp_det
					.get(position).user_jid + "@" + Config.IP);
			if (vcard != null) {
				holder.txt_username.setText(vcard.getNickName());
			} else {
				holder.txt_username.setText("");
			}
		}

		if (new_is_admin == 0) {
			holder.checkBox1.setVisibility(View.GONE);

			// Any non-null is_admin other than "n" counts as admin, for example "y" or "1".
			if (grp_det.get(position).is_admin != null
					&& !(grp_det.get(position).is_admin.equals("n"))) {
				holder.txt_is_admin.setVisibility(View.VISIBLE);
				holder.txt_is_admin.setText("Admin");
			} else {
				holder.txt_is_admin.setVisibility(View.GONE);
			}

			Log.e("===GroupDetails===",
					"==grp_det.get(position).email_id====="
							+ grp_det.get(position).email_id);

			// The row is marked as the signed-in user when email_id equals the stored user email.
			// A null email hides the marker.
			if (grp_det.get(position).email_id != null) {
				if (grp_det.get(position).email_id.equals(Application.prefrence
						.get_user_email())) {
					holder.txt_login_user.setVisibility(View.VISIBLE);
				} else {
					holder.txt_login_user.setVisibility(View.GONE);
				}
			} else {
				holder.txt_login_user.setVisibility(View.GONE);
			}
		} else {
			// In selection mode both labels are hidden, even for admins and the signed-in user.
			holder.checkBox1.setVisibility(View.VISIBLE);
			holder.txt_is_admin.setVisibility(View.GONE);
			holder.txt_login_user.setVisibility(View.GONE);
		}

		Log.e("====thumburl======",
				"==grp_det.get(position).prof_pic_url==="
						+ grp_det.get(position).prof_pic_url);

		if (grp_det.get(position).prof_pic_thumb == null) {
			Application.imageLoader.displayImage(
					grp_det.get(position).prof_pic_url, holder.user_pic);
		} else {
			Application.imageLoader.displayImage(
					"file://"
							+ grp_det.get(position).prof_pic_thumb,
					holder.user_pic);
		}

		// This listener is set again on every bind, after the box shows this row's member. Unchecking
		// only swaps the drawable and sends no callback.
		holder.checkBox1.setOnCheckedChangeListener(null);
		holder.checkBox1.setChecked(checked_jids.contains(grp_det.get(position).user_jid));
		holder.checkBox1.setButtonDrawable(holder.checkBox1.isChecked() ? R.drawable.chkbox : R.drawable.unchkbox);
		holder.checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The position captured here belongs to this bind. Because the
							// listener is replaced on every bind, it refers to the member the row
							// currently shows.
							checked_jids.add(grp_det.get(position).user_jid);
							holder.checkBox1
									.setButtonDrawable(R.drawable.chkbox);
							dialog_event_interface.on_Item_check(
									grp_det.get(position).user_jid,
									grp_det.get(position).username,
									holder.checkBox1);

						} else {
							checked_jids.remove(grp_det.get(position).user_jid);
							holder.checkBox1
									.setButtonDrawable(R.drawable.unchkbox);

						}
					}
				});

		return convertView;
	}

	/**
	 * Holds the cached child views of one row plus the position last bound to it, and is stored as
	 * the row's tag.
	 */
	class Viewholder {
		TextView txt_username, txt_is_admin, txt_user_conv, txt_login_user;
		CircularImageView user_pic;
		LinearLayout img_user_linear;
		RelativeLayout linear_user;
		CheckBox checkBox1;
		int position;
	}
}
