/*
 * Binds a list of group chat messages to list rows. It picks a sender or receiver row layout by
 * whether the message's friend jid equals the user's chat email, then fills in date headers,
 * delivery ticks, stickers, location images and text. The list passed to the constructor is the
 * one the base adapter holds, so the update methods change rows in place and then call
 * notifyDataSetChanged to redraw. Lookups by message id use binary search, so the list must stay
 * sorted in the order its elements compare against a ChatPojo probe. delete_row also keeps the
 * database and the conversation summary in step with the list.
 */
package com.talrefen.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;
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
import com.talrefen.Chat.Byte_image;
import com.talrefen.Chat.Chat;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.MessageType;
import com.talrefen.Pojo.ChatPojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class Group_adapter extends ArrayAdapter<GroupChatPojo> {

	Context context;
	/**
	 * Starts empty; getView only reads it for logging, where an unset position reads as false.
	 */
	SparseBooleanArray chat_selection;
	ViewGroup.LayoutParams linear_parent_params;
	ViewGroup.LayoutParams event_params;
	/**
	 * Holds the last username colour built in getView, as "#" plus the stored value; it is only
	 * written when a receiver row has a non-empty colour.
	 */
	String clr = "";

	Chat.map_click_listener map_click;
	ArrayList<GroupChatPojo> chat_list_pojo;

	/**
	 * Row being bound by the current getView call; it is reassigned at the start of each call, so
	 * it only means something inside getView.
	 */
	GroupChatPojo chat_pojo;

	public Group_adapter(Context ctx, int resource,
			ArrayList<GroupChatPojo> objects) {
		super(ctx, resource, objects);
		chat_selection = new SparseBooleanArray();
		// Keeps the same list the base adapter was given, so edits made through this field show up
		// in getItem and getCount without re-adding rows.
		chat_list_pojo = objects;
		context = ctx;
	}

	/**
	 * Each position is its own view type (see getViewTypeCount), so a recycled row handed back to
	 * getView comes from the same position and keeps the layout inflated there.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return chat_list_pojo.size();

	}

	/**
	 * Marks every row still in SENT as DELIEVER in one pass, leaving PENDING, READ and all other
	 * states as they are, then redraws once.
	 */
	void update_chat_list() {
		for (int i = 0; i < chat_list_pojo.size(); i++) {

			if (chat_list_pojo.get(i).getMsgdel()
					.equals(Message_deliver.SENT.message_status())) {
				chat_list_pojo.get(i).setMsgdel(
						Message_deliver.DELIEVER.message_status());

			}
		}
		notifyDataSetChanged();
	}

	public void update_pending_msg_status(int _id, String pckid) {
		// Finds the row by id with a probe ChatPojo whose other fields are blank; a negative index
		// means no row has that id and nothing changes. On a hit, the row gets the packet id and
		// moves to SENT.
		int pos = Collections.binarySearch(chat_list_pojo, new ChatPojo(
				_id, "", "", "", "", "", "", "", "", null, "", ""));
		if (pos >= 0) {
			chat_list_pojo.get(pos).setPacket_id(pckid);
			chat_list_pojo.get(pos).setMsgdel(
					Message_deliver.SENT.message_status());
			notifyDataSetChanged();
		}
	}

	public void update_message_status(int _id, String pckid,
			Message_deliver msg_del) {
		int pos = Collections.binarySearch(chat_list_pojo, new ChatPojo(
				_id, "", "", "", "", "", "", "", "", null, "", ""));
		if (pos >= 0) {
			String msg_deliver = chat_list_pojo.get(pos).getMsgdel();
			// A row already marked READ keeps that status, so any status reported after READ is
			// ignored for it; other rows take the new packet id and status.
			if (!msg_deliver.equals(Message_deliver.READ.message_status())) {
				chat_list_pojo.get(pos).setPacket_id(pckid);
				chat_list_pojo.get(pos).setMsgdel(msg_del.message_status());
				notifyDataSetChanged();
			}

		}
	}

	// delete from chat history and update the conversation entry
	public void delete_row(int position, String grpjid) {

		// Removing the only row deletes the conversation, so the position - 1 reads below never
		// run with -1.
		if (position == 0 && chat_list_pojo.size() == 1) {
			// then delete from conversation
			Application.dbhelper.delete_Chat_conversation(grpjid);

		} else if (position == (chat_list_pojo.size() - 1)) {
			// Deleting the newest row: the row before it becomes the conversation's last message,
			// passing on its text, time and time in ms along with the deleted row's id. For
			// example, in a list of 3, deleting position 2 makes row 1 the summary.
			if (chat_list_pojo.get(position - 1).getFrnd_jid()
					.equals(Application.prefrence.get_user_email_for_chat())) {
				// The previous message is the user's own: sticker rows are recorded with the
				// sticker-sent status, and everything else with the plain sent status.
				if (chat_list_pojo.get(position - 1).getMsg_type()
						.equals(Utils.message_type_sticker)) {
					Application.insertdata.Update_Conversation(
							Application.prefrence.get_user_email_for_chat(),
							chat_list_pojo.get(position - 1).getMessage(),
							chat_list_pojo.get(position - 1).getMsg_time(),
							Utils.message_sticker_sent,
							chat_list_pojo.get(position - 1).getTime_ms(), 0,
							chat_list_pojo.get(position).getId(), 1, grpjid);
				} else {
					Application.insertdata.Update_Conversation(
							Application.prefrence.get_user_email_for_chat(),
							chat_list_pojo.get(position - 1).getMessage(),
							chat_list_pojo.get(position - 1).getMsg_time(),
							Utils.sent,
							chat_list_pojo.get(position - 1).getTime_ms(), 0,
							chat_list_pojo.get(position).getId(), 1, grpjid);
				}
			} else {
				// The previous message came from another member: the same split applies, using the
				// received statuses.
				if (chat_list_pojo.get(position - 1).getMsg_type()
						.equals(Utils.message_type_sticker)) {
					Application.insertdata.Update_Conversation(
							Application.prefrence.get_user_email_for_chat(),
							chat_list_pojo.get(position - 1).getMessage(),
							chat_list_pojo.get(position - 1).getMsg_time(),
							Utils.message_sticker_receive,
							chat_list_pojo.get(position - 1).getTime_ms(), 0,
							chat_list_pojo.get(position).getId(), 1, grpjid);
				} else {
					Application.insertdata.Update_Conversation(
							Application.prefrence.get_user_email_for_chat(),
							chat_list_pojo.get(position - 1).getMessage(),
							chat_list_pojo.get(position - 1).getMsg_time(),
							Utils.receive,
							chat_list_pojo.get(position - 1).getTime_ms(), 0,
							chat_list_pojo.get(position).getId(), 1, grpjid);
				}

			}
		}
		// Middle or first rows of a longer list skip the summary update, since the newest message
		// stays the same. The row is removed from the database and then from the list by position,
		// so position must lie within 0..size-1.
		Application.dbhelper.delete_Chat(chat_list_pojo.get(position).getId());
		// remove from the view
		chat_list_pojo.remove(position);
		notifyDataSetChanged();
		return;
	}

	/**
	 * Lets callers that changed the shared list elsewhere trigger a redraw.
	 */
	public void notifydata() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces a row's text by id, using the same sorted-list binary search; unknown ids are
	 * ignored.
	 */
	public void update_message(int _id, String msg) {
		int pos = Collections.binarySearch(chat_list_pojo, new ChatPojo(
				_id, "", "", "", "", "", "", "", "", null, "", ""));
		if (pos >= 0) {
			chat_list_pojo.get(pos).setMessage(msg);
			notifyDataSetChanged();
		}

	}

	/**
	 * Caches one row's child views, found once at inflation and stored as the view's tag, so reuse
	 * skips findViewById.
	 */
	class ViewHolder {

		TextView tv_chat, tv_date_header, tv_time, txt_usernm, txt_chat_event;
		ImageView  img_deliver_sign, img_sticker;
		RelativeLayout linear_bubble;
		LinearLayout linear_parent, linear_parent_sub;

	}

	/**
	 * One view type per row keeps every position returned by getItemViewType below the count; an
	 * empty list falls back to the base count, because a ListView needs at least one type.
	 */
	public int getViewTypeCount() {
		if (chat_list_pojo.size() > 0) {
			return chat_list_pojo.size();
		} else {
			return super.getViewTypeCount();
		}
	}

	final String TAG = "Group_adapter";

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		chat_pojo = getItem(position);

		// New row: the layout is picked once here, the sender row when the author is the user and
		// the receiver row otherwise; the username label shows only on receiver rows.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater lf = LayoutInflater.from(context);

			if (chat_pojo.getFrnd_jid().equals(
					Application.prefrence.get_user_email_for_chat())) {

				convertView = lf.inflate(R.layout.chat_sender_row, parent,
						false);
				holder.tv_chat = (TextView) convertView
						.findViewById(R.id.txt_chat);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.tv_date_header = (TextView) convertView
						.findViewById(R.id.txt_date_header);
				holder.img_sticker = (ImageView) convertView
						.findViewById(R.id.img_sticker);
				holder.linear_bubble = (RelativeLayout) convertView
						.findViewById(R.id.linear_bubble);
				holder.linear_parent = (LinearLayout) convertView
						.findViewById(R.id.linear_parent);
				holder.img_deliver_sign = (ImageView) convertView
						.findViewById(R.id.del_sign);
				holder.linear_parent_sub = (LinearLayout) convertView
						.findViewById(R.id.linear_parent_sub);
				holder.txt_usernm = (TextView) convertView
						.findViewById(R.id.txt_usernm);
				holder.txt_chat_event = (TextView) convertView
						.findViewById(R.id.txt_chat_event);
				holder.txt_usernm.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				convertView = lf.inflate(R.layout.chat_receiver_row, parent,
						false);

				holder.tv_chat = (TextView) convertView
						.findViewById(R.id.txt_chat);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.txt_time);

				holder.tv_date_header = (TextView) convertView
						.findViewById(R.id.txt_date_header);
				holder.img_sticker = (ImageView) convertView
						.findViewById(R.id.img_sticker);
				holder.linear_bubble = (RelativeLayout) convertView
						.findViewById(R.id.linear_bubble);
				holder.linear_parent = (LinearLayout) convertView
						.findViewById(R.id.linear_parent);
				holder.img_deliver_sign = (ImageView) convertView
						.findViewById(R.id.del_sign);
				holder.linear_parent_sub = (LinearLayout) convertView
						.findViewById(R.id.linear_parent_sub);
				holder.txt_usernm = (TextView) convertView
						.findViewById(R.id.txt_usernm);
				holder.txt_chat_event = (TextView) convertView
						.findViewById(R.id.txt_chat_event);
				holder.txt_usernm.setVisibility(View.VISIBLE);
				convertView.setTag(holder);

			}
		} else {
			// Reused row: its holder carries the views of the layout inflated earlier for this
			// position.
			holder = (ViewHolder) convertView.getTag();
		}

		// Fonts and sizes are reapplied on every bind; the sizes come from integer resources and
		// are read as sp.
		holder.tv_chat.setTypeface(Application.helvetica_neue_thin);
		holder.txt_usernm.setTextSize(TypedValue.COMPLEX_UNIT_SP, context
				.getResources().getInteger(R.integer.chat_font_usernm));
		holder.tv_chat.setTextSize(TypedValue.COMPLEX_UNIT_SP, context
				.getResources().getInteger(R.integer.chat_font_size));
		holder.tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, context
				.getResources().getInteger(R.integer.chat_font_date));

		holder.tv_date_header.setTypeface(Application.helvetica_reg);
		holder.tv_date_header.setTextColor(Color.parseColor("#292929"));

		// The first row always shows its date header; later rows show it only when their date
		// differs from the row above. For example, headers A, A, B are shown on rows 0 and 2 only.
		if (position == 0) {
			holder.tv_date_header.setVisibility(View.VISIBLE);
			holder.tv_date_header.setText(chat_pojo.getDate_header());

		}

		if (position > 0) {
			if (chat_pojo.getDate_header().equals(
					getItem(position - 1).getDate_header())) {
				holder.tv_date_header.setVisibility(View.GONE);
			} else {
				{
					holder.tv_date_header.setVisibility(View.VISIBLE);
					holder.tv_date_header.setText(chat_pojo.getDate_header());
				}
			}

		}

		// Event rows show only the event text and hide the bubble and sticker; no time, tick or
		// username is set for them.
		if (chat_pojo.getMsg_type().equals(MessageType.EVENT.message_tag())) {

			holder.txt_chat_event.setVisibility(View.VISIBLE);
			holder.txt_chat_event.setText(chat_pojo.getMessage());
			holder.tv_chat.setVisibility(View.GONE);
			holder.linear_bubble.setVisibility(View.GONE);
			holder.img_sticker.setVisibility(View.GONE);

		} else if (chat_pojo.getFrnd_jid().equals(
				Application.prefrence.get_user_email_for_chat())) {

			holder.txt_chat_event.setVisibility(View.GONE);
			holder.tv_time.setText(chat_pojo.getTime());
			// pending
			if (chat_pojo.getMsgdel().equals(
					Message_deliver.PENDING.message_status())) {
				holder.img_deliver_sign.setBackgroundResource(R.drawable.p);
				// single tick
			} else if (chat_pojo.getMsgdel().equals(
					Message_deliver.SENT.message_status())) {
				holder.img_deliver_sign.setBackgroundResource(R.drawable.s);
				// double white tick
			} else if (chat_pojo.getMsgdel().equals(
					Message_deliver.DELIEVER.message_status())
					|| chat_pojo.getMsgdel().equals(
							Message_deliver.READ_F.message_status())) {
				holder.img_deliver_sign.setBackgroundResource(R.drawable.d);
				// double blue tick
			} else if (chat_pojo.getMsgdel().equals(
					Message_deliver.READ.message_status())) {
				holder.img_deliver_sign.setBackgroundResource(R.drawable.r);
			}

			// Sticker rows make the bubble transparent, show the image instead of the text, and
			// use black time text.
			if (chat_pojo.getMsg_type().equals(Utils.message_type_sticker)) {
				holder.tv_chat.setVisibility(View.GONE);
				holder.linear_bubble.setBackgroundColor(context.getResources()
						.getColor(android.R.color.transparent));
				holder.tv_time.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.img_sticker.setVisibility(View.VISIBLE);
				try {
					// sticker messages carry the drawable resource name
					Drawable drawable = context.getResources().getDrawable(
							context.getResources().getIdentifier(
									chat_pojo.getMessage(), "drawable",
									context.getPackageName()));
					holder.img_sticker.setImageDrawable(drawable);
				} catch (Exception e) {
					// An unknown name gives identifier 0, which getDrawable rejects; the error is
					// logged and the image view keeps its previous content.
					Log.e(TAG, "===chat_pojo.getMessage()==="
							+ chat_pojo.getMessage());
					Log.e(TAG, "Resource Not Found===" + e);
				}

			}
			// location image here location msg type
			else if (chat_pojo.getMsg_type().equals(
					MessageType.LOCATION.message_tag())) {
				// An empty location payload shows the map placeholder, scaled to 600x400 pixels
				// when Application.is10Tab is set and to 400x200 otherwise.
				if (chat_pojo.getMessage().length() == 0) {
					holder.tv_chat.setVisibility(View.GONE);
					holder.img_sticker.setVisibility(View.VISIBLE);
					Bitmap image = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.map_place);
					if (Application.is10Tab) {
						image = Bitmap.createScaledBitmap(image, 600, 400,
								true);
					} else {
						image = Bitmap.createScaledBitmap(image, 400, 200,
								true);
					}
					holder.img_sticker.setImageBitmap(image);
					holder.linear_bubble
							.setBackgroundResource(R.drawable.sender_bubble);
				} else {
					holder.tv_chat.setVisibility(View.GONE);
					holder.img_sticker.setVisibility(View.VISIBLE);
					holder.linear_bubble
							.setBackgroundResource(R.drawable.sender_bubble);

					// Otherwise the message text is handed to Byte_image.decodeBase64 and the
					// resulting bitmap is shown.
					Bitmap bitmap = Byte_image.decodeBase64(chat_pojo
							.getMessage());
					holder.img_sticker.setImageBitmap(bitmap);
				}

			}

			else if (chat_pojo.getMsg_type().equals(Utils.message_type_text)) {
				// Text rows hide the image and show the message in the sender bubble.
				holder.img_sticker.setVisibility(View.GONE);
				holder.tv_chat.setVisibility(View.VISIBLE);
				holder.tv_chat.setText(chat_pojo.getMessage());
				holder.linear_bubble
						.setBackgroundResource(R.drawable.sender_bubble);
			}

		} else {

			holder.txt_chat_event.setVisibility(View.GONE);
			Log.e(TAG, "====chat_pojo.getTime()===" + chat_pojo.getTime());
			// Receiver rows name the member and, below, may recolour that label.
			holder.txt_usernm.setText(chat_pojo.getFriendname());
			Log.e(TAG, "====clr===" + chat_pojo.getColor());
			// The colour is stored without the leading "#": for example "1E88E5" becomes "#1E88E5"
			// for Color.parseColor. A null or empty value keeps the label's current colour.
			if (chat_pojo.getColor() != null
					&& chat_pojo.getColor().length() > 0) {
				clr = "#" + chat_pojo.getColor();
				Log.e(TAG, "====clr===" + clr);
				holder.txt_usernm.setTextColor(Color.parseColor(clr));
			}
			holder.tv_time.setText(chat_pojo.getTime());
			if (chat_pojo.getMsg_type().equals(Utils.message_type_sticker)) {
				holder.tv_chat.setVisibility(View.GONE);
				holder.tv_time.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.linear_bubble.setBackgroundColor(context.getResources()
						.getColor(android.R.color.transparent));
				holder.img_sticker.setVisibility(View.VISIBLE);
				try {
					// sticker messages carry the drawable resource name
					Drawable drawable = context.getResources().getDrawable(
							context.getResources().getIdentifier(
									chat_pojo.getMessage(), "drawable",
									context.getPackageName()));
					holder.img_sticker.setImageDrawable(drawable);
				} catch (Exception e) {
					Log.e(TAG, "===chat_pojo.getMessage()==="
							+ chat_pojo.getMessage());
					Log.e(TAG, "Resource Not Found===" + e);
				}
			}
			// location image here location msg type
			else if (chat_pojo.getMsg_type().equals(
					MessageType.LOCATION.message_tag())) {

				// The receiver side also handles a null payload, which falls back to the
				// placeholder at a fixed 400x200, whatever is10Tab is set to.
				if (chat_pojo.getMessage() != null) {
					if (chat_pojo.getMessage().length() == 0) {
						holder.tv_chat.setVisibility(View.GONE);
						holder.img_sticker.setVisibility(View.VISIBLE);
						Bitmap image = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.map_place);
						if (Application.is10Tab) {
							image = Bitmap.createScaledBitmap(image, 600, 400,
									true);
						} else {
							image = Bitmap.createScaledBitmap(image, 400, 200,
									true);
						}
						holder.img_sticker.setImageBitmap(image);
						holder.linear_bubble
								.setBackgroundResource(R.drawable.reeciver_bubble);
					} else {
						holder.tv_chat.setVisibility(View.GONE);
						holder.img_sticker.setVisibility(View.VISIBLE);
						holder.linear_bubble
								.setBackgroundResource(R.drawable.reeciver_bubble);

						Bitmap bitmap = Byte_image.decodeBase64(chat_pojo
								.getMessage());
						holder.img_sticker.setImageBitmap(bitmap);
					}
				} else {
					holder.tv_chat.setVisibility(View.GONE);
					holder.img_sticker.setVisibility(View.VISIBLE);
					Bitmap image = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.map_place);
					image = Bitmap.createScaledBitmap(image, 400, 200, true);
					holder.img_sticker.setImageBitmap(image);
					holder.linear_bubble
							.setBackgroundResource(R.drawable.reeciver_bubble);
				}

			}

			// txt type message
			else if (chat_pojo.getMsg_type().equals(Utils.message_type_text)) {
				// Text rows hide the image and show the message in the receiver bubble.
				holder.img_sticker.setVisibility(View.GONE);
				holder.tv_chat.setVisibility(View.VISIBLE);
				holder.tv_chat.setText(chat_pojo.getMessage());
				holder.linear_bubble
						.setBackgroundResource(R.drawable.reeciver_bubble);
			} 
		}
		
		Log.e(TAG, "==chat_selection.get(position)===="
				+ chat_selection.get(position));
		return convertView;
	}



}
