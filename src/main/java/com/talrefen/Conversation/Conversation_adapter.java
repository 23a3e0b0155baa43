/*
 * Binds each conversation to a list row and sends a default sticker when a row's avatar is tapped.
 * A row shows a name, the last message or a sticker, the time, an unread badge, a delivery-receipt
 * icon, an online dot and an avatar. Row data lives in conv_list, which getCount, getView,
 * sendmessage and update_message_status all read, and which updateList replaces. A tap stores the
 * sticker as a pending message, replaces and re-sorts the row, sends it over XMPP when connected,
 * then marks it sent. Finding a row by message id depends on conv_list being kept in
 * Conversation_Pojo's natural order.
 */
package com.talrefen.Conversation;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrefen.Adduser.Add_Friends_controll;
import com.talrefen.Adduser.Add_friend_process;
import com.talrefen.Application;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Chat.Xmppsendmsg;
import com.talrefen.CircularImageView;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.MessageType;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.Conversation_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.group.Group_details_pojo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Also acts as the add-friend callback and as the touch listener that dims avatars while pressed.
 */
public class Conversation_adapter extends ArrayAdapter<Conversation_Pojo>
		implements Add_Friends_controll, View.OnTouchListener {
	Add_friend_process friend_process;
	Context context;
	/**
	 * Backing data for every row. ArrayAdapter's own storage is never filled, so getCount and
	 * getView read only this list, and it is changed in place by sendmessage and
	 * update_message_status.
	 */
	List<Conversation_Pojo> conv_list;
	final String TAG = "Conversation_adapter";
	/**
	 * Holder of the row being bound right now. It is shared with conv_settextsize, which reads it,
	 * so it changes on every getView call.
	 */
	conv_ViewHolder con_holder;
	List<NameValuePair> nameValuePairs;
	String add_user_url = Config.config
			+ Config.add_user;
	/**
	 * item_view_type_size keeps the last position passed to getItemViewType for use by
	 * getViewTypeCount; user_available_grp keeps the group-membership count read when an avatar is
	 * tapped.
	 */
	int item_view_type_size, user_available_grp;
	List<Group_details_pojo> grp_det_pojo;
	/**
	 * Filled just before a group send with every member JID except the current user's, each with
	 * "@" plus Config.IP appended; it is passed to the group send call.
	 */
	List<String> user_list = new ArrayList<String>();
	/**
	 * Avatar taps send anything only when this is 0.
	 */
	int screen_code;

	public Conversation_adapter(Context ctx, int resource,
			List<Conversation_Pojo> conv_pojo, int scrn_code) {
		// No list is given to the superclass, so row count and data come from conv_list through
		// the overridden methods.
		super(ctx, resource);
		nameValuePairs = new ArrayList<NameValuePair>();
		this.conv_list = conv_pojo;
		this.context = ctx;
		this.screen_code = scrn_code;
	}

	public int getCount() {
		return conv_list.size();
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returning IGNORE_ITEM_VIEW_TYPE tells the AdapterView not to hand these views back for reuse
	 * as convertView. The position is recorded as a side effect.
	 */
	public int getItemViewType(int position) {
		item_view_type_size = position;
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/**
	 * Uses the list size when the last recorded position does not exceed it, and falls back to the
	 * superclass count for an empty list. Otherwise it uses the recorded position. Examples:
	 * position 3 with 10 rows gives 10; position 0 with 0 rows gives the superclass value;
	 * position 12 with 10 rows gives 12.
	 */
	public int getViewTypeCount() {
		AppLogger.e(TAG, "===item_view_type_size==" + item_view_type_size
				+ "===conv_list.size()===" + conv_list.size());
		return (item_view_type_size <= conv_list.size()) ? (conv_list.size() > 0) ? conv_list
				.size() : super.getViewTypeCount()
				: item_view_type_size;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes by the caller
	 * show on the next refresh.
	 */
	public void updateList(List<Conversation_Pojo> conv_pojo) {
		this.conv_list = conv_pojo;
		notifyDataSetChanged();
	}

	public void notifadapter() {
		notifyDataSetChanged();
	}

	/**
	 * Shared across rows and overwritten each time a row view is inflated; they hold the layout
	 * params of the holder being built.
	 */
	android.view.ViewGroup.LayoutParams img_params, online_params, row_parms,
			date_parms;
	

	/**
	 * Changes a row's delivery status in memory only; it neither writes to the database nor
	 * refreshes views, so callers call notifadapter afterwards. SENT and READ are always applied,
	 * DELIEVER is applied only over SENT, and any other status is ignored. Example: a row at
	 * PENDING that receives DELIEVER keeps PENDING.
	 */
	public void update_message_status(int id, String status) {

		// The probe pojo carries only the id, with every other field empty. binarySearch compares
		// it using Conversation_Pojo's natural ordering, the same ordering Collections.sort
		// applies in sendmessage.
		int index = Collections.binarySearch(conv_list,
				new Conversation_Pojo("", "", "", "", "", "", "", "", "", "",
						"", "", "", id, "", false, "", "", 0, "", "", "", "",
						"", "", ""));

		// A negative index means no row has this id, and nothing changes.
		if (index >= 0) {
			AppLogger.e(TAG,
					"==read_enable=22222===" + 
			conv_list.get(index)
					.getMessage_delivery_status()
					+ "===label===" + status);

			if (status.equals(Message_deliver.SENT.message_status())) {
				conv_list.get(index).setMessage_delivery_status(
						Message_deliver.SENT.message_status());
			} else if (status.equals(Message_deliver.DELIEVER.message_status())) {
				// A row already marked READ never goes back to delivered.
				if (!conv_list.get(index).getMessage_delivery_status()
						.equals(Message_deliver.READ.message_status())) {
					if (conv_list.get(index).getMessage_delivery_status()
							.equals(Message_deliver.SENT.message_status())) {
						conv_list.get(index).setMessage_delivery_status(
								Message_deliver.DELIEVER.message_status());
					}
				}
			} else if (status.equals(Message_deliver.READ.message_status())) {

				conv_list.get(index).setMessage_delivery_status(
						Message_deliver.READ.message_status());
			}

		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a row is first inflated; the holder is then stored in the
		// view's tag and reused.
		if (convertView == null) {
			this.con_holder = new conv_ViewHolder();
			LayoutInflater lf = LayoutInflater.from(this.context);
			convertView = lf.inflate(
					R.layout.conversation_contact_list_row, parent, false);

			this.con_holder.tv_con_username = (TextView) convertView
					.findViewById(R.id.tv_username1);
			this.con_holder.tv_con_chat_conv = (TextView) convertView
					.findViewById(R.id.txt_user_conv);
			this.con_holder.tv_con_date = (TextView) convertView
					.findViewById(R.id.txt_date1);
			this.con_holder.user_con_profile_pic = (CircularImageView) convertView
					.findViewById(R.id.img_userimage1);
			this.con_holder.imgbtn_badge = (TextView) convertView
					.findViewById(R.id.imgbtn_badge);
			this.con_holder.linear_user = (RelativeLayout) convertView
					.findViewById(R.id.linear_user);

			this.con_holder.img_user_linear = (LinearLayout) convertView
					.findViewById(R.id.img_user_linear);

			this.con_holder.img_receipt = (ImageView) convertView
					.findViewById(R.id.img_receipt);
			this.con_holder.img_sticker = (ImageView) convertView
					.findViewById(R.id.img_sticker);

			this.con_holder.img_online = (ImageView) convertView
					.findViewById(R.id.img_online);
			this.con_holder.img_user_frame = (FrameLayout) convertView
					.findViewById(R.id.img_user_frame);

			this.con_holder.linear_top = (RelativeLayout) convertView
					.findViewById(R.id.linear_top1);
			this.con_holder.linear_parent = (RelativeLayout) convertView
					.findViewById(R.id.linear_parent);
			this.con_holder.linear_online = (LinearLayout) convertView
					.findViewById(R.id.linear_online);
			this.con_holder.img_grp_icn = (ImageView) convertView
					.findViewById(R.id.img_grp_icn1);
			this.con_holder.relative_parent = (RelativeLayout) convertView
					.findViewById(R.id.relative_parent);

			this.con_holder.user_con_profile_pic.setBorderWidth(0);
			this.con_holder.user_con_profile_pic
					.setBorderColor(this.context.getResources().getColor(
							android.R.color.transparent));

			// Must come after the holder's text views are found, because conv_settextsize reads
			// them from con_holder.
			conv_settextsize();

			this.con_holder.tv_con_username
					.setTypeface(Application.helvetica_reg);
			this.con_holder.tv_con_date
					.setTypeface(Application.helvetica_neue_thin);
			this.con_holder.tv_con_chat_conv
					.setTypeface(Application.helvetica_reg);
			this.con_holder.tv_con_username.setTextColor(Color
					.parseColor("#292929"));
			this.con_holder.tv_con_date.setTextColor(Color.parseColor("#656666"));
			this.con_holder.tv_con_chat_conv.setTextColor(Color
					.parseColor("#656666"));

			// Dims the avatar while pressed; the click itself is handled by the surrounding frame
			// further down.
			this.con_holder.user_con_profile_pic
					.setOnTouchListener(Conversation_adapter.this);
			img_params = con_holder.img_user_linear.getLayoutParams();
			// The 10-inch check comes first, so it wins if both tablet flags are set. Sizes in
			// this branch are multiplied by Utils.density; the online-dot size of 55 is raw
			// pixels.
			if (Application.is10Tab) {

				row_parms = con_holder.relative_parent.getLayoutParams();
				row_parms.width = ViewGroup.LayoutParams.FILL_PARENT;
				row_parms.height = (int) (120 * Utils.density);
				img_params.width = (int) (80 * Utils.density);
				img_params.height = (int) (80 * Utils.density);

				con_holder.img_user_linear.setLayoutParams(img_params);

				online_params = con_holder.linear_online.getLayoutParams();
				online_params.width = 55;
				online_params.height = 55;
				con_holder.linear_online.setLayoutParams(online_params);

				con_holder.relative_parent.setLayoutParams(row_parms);

				con_holder.img_user_linear.setLayoutParams(img_params);

			} else if (Application.is7Tab) {

				// The 7-inch branch uses raw pixel sizes with no density scaling.
				row_parms = con_holder.relative_parent.getLayoutParams();
				row_parms.width = ViewGroup.LayoutParams.FILL_PARENT;
				row_parms.height = 100;
				img_params.width = 80;
				img_params.height = 80;

				online_params = con_holder.linear_online.getLayoutParams();
				online_params.width = 30;
				online_params.height = 30;
				con_holder.linear_online.setLayoutParams(online_params);

				con_holder.relative_parent.setLayoutParams(row_parms);

				con_holder.img_user_linear.setLayoutParams(img_params);
			} else {
				// Phones scale the 60 dp avatar box by density. Example: density 2.0 gives 120 px.
				img_params = con_holder.img_user_linear.getLayoutParams();
				img_params.width = (int) (60 * Utils.density);
				img_params.height = (int) (60 * Utils.density);
				con_holder.img_user_linear.setLayoutParams(img_params);

			}

			convertView.setTag(this.con_holder);
		} else {
			this.con_holder = (conv_ViewHolder) convertView.getTag();
		}

		// The unread count is stored as text and must parse as an integer, or
		// NumberFormatException is thrown. The badge shows the stored text as it is.
		if (Integer.parseInt(
				conv_list.get(position).getUnread_msg()) > 0) {
			this.con_holder.imgbtn_badge.setVisibility(View.VISIBLE);
			this.con_holder.imgbtn_badge
					.setText(conv_list.get(position)
							.getUnread_msg());
			// Receipt icons: PENDING shows p and SENT shows s. DELIEVER or READ_F show d, and READ
			// shows r, for one-to-one chats; groups show s for all of these.
			if (conv_list.get(position).getMessage_tag()
					.equals(Utils.sent)) {
				if (conv_list.get(position)
						.getMessage_delivery_status()
						.equals(Message_deliver.PENDING.message_status())) {
					this.con_holder.img_receipt
							.setBackgroundResource(R.drawable.p);
				} else if (conv_list
						.get(position)
						.getMessage_delivery_status()
						.equals(Message_deliver.SENT.message_status())) {
					this.con_holder.img_receipt
							.setBackgroundResource(R.drawable.s);
				} else if (conv_list
						.get(position)
						.getMessage_delivery_status()
						.equals(Message_deliver.DELIEVER.message_status())
						|| conv_list
								.get(position)
								.getMessage_delivery_status()
								.equals(Message_deliver.READ_F
										.message_status())) {
					if (conv_list.get(position).getIs_group() == 1) {
						this.con_holder.img_receipt
								.setBackgroundResource(R.drawable.s);
					} else if (conv_list.get(position)
							.getIs_group() == 0) {
						this.con_holder.img_receipt
								.setBackgroundResource(R.drawable.d);
					}
				} else if (conv_list
						.get(position)
						.getMessage_delivery_status()
						.equals(Message_deliver.READ.message_status())) {
					if (conv_list.get(position).getIs_group() == 1) {
						this.con_holder.img_receipt
								.setBackgroundResource(R.drawable.s);
					} else if (conv_list.get(position)
							.getIs_group() == 0) {
						this.con_holder.img_receipt
								.setBackgroundResource(R.drawable.r);
					}
				}
			} else {
				// setBackground exists only from API 16, so older versions clear the icon through
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					this.con_holder.img_receipt.setBackgroundDrawable(null);

				} else {
					this.con_holder.img_receipt.setBackground(null);
				}
			}
		} else {

			// INVISIBLE hides the badge but keeps its space, so the row layout does not shift.
			this.con_holder.imgbtn_badge.setVisibility(View.INVISIBLE);
			if (conv_list.get(position).getMessage_tag()
					.equals(Utils.receive)) {
				if (Build.VERSION.SDK_INT < 16) {
					this.con_holder.img_receipt.setBackgroundDrawable(null);

				} else {
					this.con_holder.img_receipt.setBackground(null);
				}
			} else if (conv_list.get(position).getMessage_tag()
					.equals(Utils.sent)) {
				AppLogger.e(TAG,
						"==conv_list.get(position).getMessage_delivery_status()======"
								+ conv_list.get(position)
										.getMessage_delivery_status()
								+ "===getMessage======"
								+ conv_list.get(position).getMessage()
								+ "==getMsg_type===="
								+ conv_list.get(position).getMsg_type()
								+ "==getMessage_tag===="
								+ conv_list.get(position).getMessage_tag()
								+ "====getIs_group==="
								+ conv_list.get(position).getIs_group()
								+ "====getContact_name===="
								+ conv_list.get(position).getContact_name()
								+ "===getUsername=="
								+ conv_list.get(position).getUsername());
				// Unlike the unread branch above, this one checks for a null status before
				// comparing.
				if (conv_list
						.get(position)
						.getMessage_delivery_status() != null) {
					if (conv_list
							.get(position)
							.getMessage_delivery_status()
							.equals(Message_deliver.PENDING
									.message_status())) {
						this.con_holder.img_receipt
								.setBackgroundResource(R.drawable.p);
					} else if (conv_list
							.get(position)
							.getMessage_delivery_status()
							.equals(Message_deliver.SENT
									.message_status())) {
						this.con_holder.img_receipt
								.setBackgroundResource(R.drawable.s);
					} else if (conv_list
							.get(position)
							.getMessage_delivery_status()
							.equals(Message_deliver.DELIEVER
									.message_status())
							|| conv_list
									.get(position)
									.getMessage_delivery_status()
									.equals(Message_deliver.READ_F
											.message_status())) {
						if (conv_list.get(position).getIs_group() == 1) {
							this.con_holder.img_receipt
									.setBackgroundResource(R.drawable.s);
						} else if (conv_list.get(position)
								.getIs_group() == 0) {
							this.con_holder.img_receipt
									.setBackgroundResource(R.drawable.d);
						}
					} else if (conv_list.get(position)
							.getMessage_delivery_status().equals(
									Message_deliver.READ.message_status())) {
						if (conv_list.get(position).getIs_group() == 1) {
							this.con_holder.img_receipt
									.setBackgroundResource(R.drawable.s);
						} else if (conv_list.get(position)
								.getIs_group() == 0) {

							this.con_holder.img_receipt
									.setBackgroundResource(R.drawable.r);

						}
					}
				}
			}
		}
		// Group rows show the group name and icon and never show an online dot.
		if (conv_list.get(position).getIs_group() == 1) {
			this.con_holder.img_grp_icn.setVisibility(View.VISIBLE);
			this.con_holder.img_online.setVisibility(View.GONE);
			this.con_holder.tv_con_username
					.setText(conv_list.get(position).getGroup_name());

			if (conv_list.get(position).getGroup_thumbpath() != null
					&& conv_list.get(position).getGroup_thumbpath().length() > 0) {

				String fileName = new File(conv_list.get(position)
						.getGroup_thumbpath()).getName();
				String fileparent = new File(conv_list.get(position)
						.getGroup_thumbpath()).getParent();

				File output = new File(fileparent + "/", fileName);
				if (output.exists()) {

					Application.imageLoader.displayImage(
							"file://"
									+ conv_list.get(position)
											.getGroup_thumbpath(),
							this.con_holder.user_con_profile_pic);
				} else {
					// A stored path whose file is missing shows the placeholder; the remote URL is
					// not tried in that case.
					this.con_holder.user_con_profile_pic
							.setImageResource(R.drawable.placeholder);
				}

			} else {

				if (conv_list.get(position).getGroup_thumburl() != null) {
					if (conv_list.get(position).getGroup_thumburl()
							.contains("http")) {
						Application.imageLoader.displayImage(
								conv_list.get(position).getGroup_thumburl(),
								this.con_holder.user_con_profile_pic);
					} else {
						this.con_holder.user_con_profile_pic
								.setImageResource(R.drawable.placeholder);
					}
				} else {
					this.con_holder.user_con_profile_pic
							.setImageResource(R.drawable.placeholder);
				}
			}
		} else {
			this.con_holder.img_grp_icn.setVisibility(View.GONE);
			// Presence dots appear only while the service reports the current user online.
			// Presence is looked up with "@" replaced by "$" in the JID, the same key form
			// sendmessage uses.
			if (!HieeService.UserOnline()) {
				this.con_holder.img_online.setVisibility(View.GONE);
			} else {
				boolean presence_avail = Application.fetch_user_presence
						.isOnline(conv_list.get(position).getUser_jid()
								.replace("@", "$"));
				if (presence_avail) {
					this.con_holder.img_online.setVisibility(View.VISIBLE);
					this.con_holder.img_online
							.setBackgroundResource(R.drawable.online);
				} else {
					this.con_holder.img_online.setVisibility(View.GONE);
				}
			}

			if (conv_list.get(position).getUsername() != null
					&& conv_list.get(position).getUsername().length() > 0) {

				this.con_holder.tv_con_username
						.setText(conv_list.get(position).getUsername());

			} else {
				this.con_holder.tv_con_username.setText("");
			}

			if (conv_list.get(position).getProf_pic_thumbpath() != null
					&& conv_list.get(position).getProf_pic_thumbpath().length() > 0) {

				String fileName = new File(conv_list.get(position)
						.getProf_pic_thumbpath()).getName();
				String fileparent = new File(conv_list.get(position)
						.getProf_pic_thumbpath()).getParent();

				File output = new File(fileparent + "/", fileName);
				if (output.exists()) {

					Application.imageLoader.displayImage(
							"file://"
									+ conv_list.get(position)
											.getProf_pic_thumbpath(),
							this.con_holder.user_con_profile_pic);
				} else {
					this.con_holder.user_con_profile_pic
							.setImageResource(R.drawable.placeholder);
				}

			} else {

				if (conv_list.get(position).getProf_pic_url() != null
						&& conv_list.get(position).getProf_pic_url().length() > 0) {

					if (conv_list.get(position).getProf_pic_url()
							.contains("http")) {
						Application.imageLoader.displayImage(
								conv_list.get(position).getProf_pic_url(),
								this.con_holder.user_con_profile_pic);
					} else {
						this.con_holder.user_con_profile_pic
								.setImageResource(R.drawable.placeholder);
					}
				} else {
					this.con_holder.user_con_profile_pic
							.setImageResource(R.drawable.placeholder);
				}
			}
		}

		// If the message type is null, the text and sticker views keep whatever state they had
		// before.
		if (conv_list.get(position).getMsg_type() != null) {
			if (conv_list.get(position).getMsg_type()
					.equals(MessageType.STICKER.message_tag())) {
				this.con_holder.tv_con_chat_conv.setVisibility(View.GONE);
				this.con_holder.img_sticker.setVisibility(View.VISIBLE);
				try {
					// The message text is treated as the name of a drawable resource. A result of
					// 0 means no such drawable, and the sticker image is left unchanged.
					int drawable = this.context.getResources().getIdentifier(
							conv_list.get(position).getMessage(), "drawable",
							this.context.getPackageName());
					if (drawable != 0) {
						this.con_holder.img_sticker
								.setImageResource(drawable);
					}
				} catch (Exception e) {
					AppLogger.e(TAG, "==Exception===" + e);
				}
			} else {
				AppLogger.e(TAG,
						"===getMessage===" + conv_list.get(position).getMessage());
				this.con_holder.tv_con_chat_conv.setVisibility(View.VISIBLE);
				this.con_holder.img_sticker.setVisibility(View.GONE);
				this.con_holder.tv_con_chat_conv
						.setText(conv_list.get(position).getMessage());
			}
		}
		this.con_holder.tv_con_date.setText(conv_list.get(position)
				.getMessage_time());

		// The click listener needs this row's holder, but the con_holder field moves on as other
		// rows bind, so it is copied to a final local.
		final conv_ViewHolder holder = this.con_holder;
		// Tapping the avatar sends the default sticker to this conversation
		this.con_holder.img_user_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (screen_code == 0) {

					holder.user_con_profile_pic.setAlpha(1f);

						// A count of 1 takes the group path, which builds the recipient list. Any
						// other count is handled as a one-to-one chat, which is checked against
						// the block list.
						user_available_grp = Application.dbhelper
								.count_user_in_grp(conv_list.get(position)
										.getGroup_jid(), Application.prefrence
										.get_user_email_for_chat());

						if (user_available_grp == 1) {

							grp_det_pojo = Application.dbhelper
									.fetch_group_details(conv_list.get(position)
											.getGroup_jid());

							// Cleared first so members of a previously tapped group are not sent
							// to.
							user_list.clear();
							for (int i = 0; i < grp_det_pojo.size(); i++) {
								AppLogger.e(TAG,
										"==USERLIST==="
												+ grp_det_pojo.get(i)
														.getUser_jid());
								if (!grp_det_pojo
										.get(i)
										.getUser_jid()
										.equals(Application.prefrence
												.get_user_email_for_chat())) {

									user_list.add((grp_det_pojo.get(i)
											.getUser_jid() + "@" + Config.IP));
								}
							}

							sendmessage(
									position,
									Integer.parseInt(conv_list.get(position)
											.getUnread_msg()));

						} else {
							if (!Application.dbhelper
									.isUserBlocked(conv_list.get(position)
											.getUser_jid())) {
								AppLogger.e(TAG,
										"====to_Jid==" + conv_list.get(position).getIs_group() + "==position===" + position);

								sendmessage(
										position,
										Integer.parseInt(conv_list.get(position)
												.getUnread_msg()));
							} else {
								Application.showtoast.showmessage("This user is blocked..");

							}
						}
				}
			}
		});

		return convertView;
	}

	/**
	 * Order matters: store the message as PENDING in the database to get its id, then put the new
	 * row into the list and sort it, then send over XMPP, then mark the message SENT in the
	 * database and in the list. The row's unread count is passed through to the stored message.
	 */
	void sendmessage(final int position, int unreadmsg) {

		String packid = "";
		long id = 0;
		int is_group = 0;
		String Room_jid = "";
		// "@" is replaced by "$" to match the JID form used for presence lookup and sending;
		// to_email keeps the original form.
		String to_Jid = conv_list.get(position).getUser_jid()
				.replace("@", "$");
		String to_email = conv_list.get(position).getUser_jid();

		boolean presence_avail = Application.fetch_user_presence
				.isOnline(to_Jid);

		boolean is_online;
		if (presence_avail) {
			is_online = true;
		} else {
			is_online = false;
		}
		ConvertUTCDate utcdate = new ConvertUTCDate(context);

		// Every time field comes from the same Gettime value, so the stored date, minute and
		// millisecond values agree.
		String current_date_time = utcdate
				._funConvertdate(Application.prefrence.Gettime());
		String ddmm = utcdate._fun_getddmm(current_date_time);
		String get_min = utcdate._fun_getmin(current_date_time);
		long milli_sec = utcdate._fun_getmillisec(Application.prefrence
				.Gettime());
		Xmppsendmsg xmppsend_msg = Xmppsendmsg.getInstance();

		AppLogger.e(TAG, "===to_Jid====="+to_Jid+"=====to_email====="+to_email+"=="
				+ "Application.prefrence.get_def_stk()====" + Application.prefrence.get_def_stk()+"======" + conv_list
				.get(position).getIs_group()
				+ "==position===" + position);
		// One-to-one rows store the contact as the peer; group rows store the current user's chat
		// email and use the group JID as both recipient and room. For any other value id stays 0
		// and is_group stays 0.
		if (conv_list.get(position).getIs_group() == 0) {
			is_group = conv_list.get(position).getIs_group();
			id = xmppsend_msg.insert_database_value(context, to_Jid,
					Utils.sent, Application.prefrence.get_def_stk() ,
					Utils.message_type_sticker, current_date_time,
					current_date_time, "", ddmm, get_min, milli_sec + "",
					Message_deliver.PENDING.message_status(), to_email,
					unreadmsg, "0", "0", 0, "", Application.prefrence
							.Getread_receipt());
		} else if (conv_list.get(position).getIs_group() == 1) {
			is_group = conv_list.get(position).getIs_group();
			Room_jid = conv_list.get(position).getGroup_jid();
			id = xmppsend_msg.insert_database_value(context,
					Application.prefrence.get_user_email_for_chat(),
					Utils.sent, Application.prefrence.get_def_stk(),
					Utils.message_type_sticker, current_date_time,
					current_date_time, "", ddmm, get_min, milli_sec + "",
					Message_deliver.PENDING.message_status(), conv_list
							.get(position).getGroup_jid(), unreadmsg, "0",
					"0", 1, conv_list.get(position).getGroup_jid(),
					Application.prefrence.Getread_receipt());
		}
		// The replacement row copies the old row's contact and group fields but carries the
		// default sticker as its message, the minute value as its time, PENDING status and the new
		// database id cast to int.
		Conversation_Pojo conversation_Pojo = new Conversation_Pojo(to_email,
				Application.prefrence.get_def_stk(), get_min, Utils.sent,
				conv_list.get(position).getUser_id(), conv_list.get(position)
						.getPhonenumber(), conv_list.get(position)
						.getUsername(), conv_list.get(position)
						.getIs_hieuser(), conv_list.get(position)
						.getIs_contact(), conv_list.get(position)
						.getProf_pic_url(), conv_list.get(position)
						.getProf_pic_path(), conv_list.get(position)
						.getUnread_msg(),
				Message_deliver.PENDING.message_status(), (int) id,
				MessageType.STICKER.message_tag(), is_online, conv_list.get(
						position).getProf_pic_thumburl(), conv_list.get(
						position).getProf_pic_thumbpath(), conv_list.get(
						position).getIs_group(), conv_list.get(position)
						.getGroup_jid(), conv_list.get(position)
						.getGroup_name(), conv_list.get(position)
						.getGroup_url(), conv_list.get(position)
						.getGroup_thumburl(), conv_list.get(position)
						.getGroup_imgpath(), conv_list.get(position)
						.getGroup_thumbpath(), conv_list.get(position)
						.getProf_update_date());

		// After sorting, the row may sit at a different index, so position no longer points at it.
		conv_list.set(position, conversation_Pojo);
		Collections.sort(conv_list);
		notifadapter();

		// Without a live connection nothing is sent, and the message stays PENDING both in the
		// database and in the list.
		if (HieeService.xmppConnection != null) {
			if (HieeService.xmppConnection.isConnected()) {
				if (is_group == 0) {

					packid = xmppsend_msg.send_to_user_message(to_Jid,
							Application.prefrence.get_def_stk(),
							MessageType.STICKER.message_tag(), 0, "", null);
				} else if (is_group == 1) {

					packid = xmppsend_msg.send_to_user_message(
						Room_jid,
							Application.prefrence.get_def_stk(),
							MessageType.STICKER.message_tag(), 1, Room_jid,
							user_list);

				}
				
				// The message is marked SENT with whatever packet id came back, even an empty one;
				// the toast is shown only for a non-empty id.
				Application.insertdata.Update_Chat((int) id, packid,
						Message_deliver.SENT.message_status());

				// Finds the row by id through binary search, which works here because the list was
				// just sorted.
				update_message_status((int) id,
						Message_deliver.SENT.message_status());
				notifadapter();
				
				if (packid != null && packid.length() > 0) {
					Application.showtoast
							.showmessage("Default message sent..");
				}
			}

		} 
	}

	/**
	 * 10-inch tablets use fixed sp sizes 15, 18 and 17; phones use 14, 17 and 16. 7-inch tablets
	 * read dimension resources, which getDimension returns in pixels, so those are set with
	 * COMPLEX_UNIT_PX.
	 */
	void conv_settextsize() {
		if (Application.is10Tab) {

			this.con_holder.tv_con_date.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					15);
			this.con_holder.tv_con_username
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			this.con_holder.tv_con_chat_conv
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

		} else if (Application.is7Tab) {
			this.con_holder.tv_con_date
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							this.context.getResources().getDimension(
									R.dimen.conv_date_font));
			this.con_holder.tv_con_username
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							this.context.getResources().getDimension(
									R.dimen.conv_user_font));
			this.con_holder.tv_con_chat_conv
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							this.context.getResources().getDimension(
									R.dimen.conv_sub_font));
		} else {

			this.con_holder.tv_con_date.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					14);
			this.con_holder.tv_con_username
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			this.con_holder.tv_con_chat_conv
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}

	public void onload() {

	}

	@Override
	public void onSuccessfullyAdded(List<Adduser_pojo> add_user, String msg) {
		// Forwards the added users to friend_process.
		friend_process.successfull_add(add_user);
	}

	@Override
	public void onchnagescreen(List<Adduser_pojo> add_user) {
	}

	@Override
	public void onGeterror(String error) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any action other than ACTION_DOWN, such as move, up or cancel, restores full opacity.
		// Returning false lets the event continue to other handlers.
		v.setAlpha(1f);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setAlpha(0.7f);
		} else {
			v.setAlpha(1f);
		}
		return false;
	}

	/**
	 * One holder per inflated row, kept in the row view's tag.
	 */
	class conv_ViewHolder {
		TextView tv_con_username, tv_con_chat_conv, tv_con_date,
				tx_con_secheader, imgbtn_badge;

		CircularImageView user_con_profile_pic;
		ImageView img_online, img_receipt, img_sticker;
		RelativeLayout linear_user, linear_top, linear_parent, relative_parent;
		LinearLayout img_user_linear, linear_online;
		FrameLayout img_user_frame;
		ImageView img_grp_icn;
	}

}
