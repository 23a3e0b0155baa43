/*
 * Adapter that shows one sticker per name, taking the drawable at the same index from
 * sticker_array, and reports the tapped sticker's name through KeyClickListener. sticker_name and
 * sticker_array must match index for index.
 */
package com.talrefen.Chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.util.List;

public class Sticker_adapter extends BaseAdapter {
	Context context;
	List<String> sticker_name;
	TypedArray sticker_array;
	final String TAG="Sticker_adapter";
	KeyClickListener mListener;
	
	public interface KeyClickListener {
		void keyClickedIndex(String stkr_name);
	}
	public Sticker_adapter(Context con, List<String> sticker_nam, TypedArray sticker_arr,KeyClickListener listener) {
		context = con;
		sticker_array = sticker_arr;
		sticker_name=sticker_nam;
		mListener=listener;
	}

	@Override
	public int getCount() {
		return sticker_name.size();
	}

	@Override
	public Object getItem(int position) {
		return sticker_name.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	/**
	 * Each position is its own view type, and getViewTypeCount returns the list size, so a
	 * recycled view only comes back for the same position. For example, 12 stickers give 12 types;
	 * an empty list falls back to the superclass count.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return sticker_name.size() > 0 ? sticker_name.size() : super
				.getViewTypeCount();
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		Sticker_ViewHolder holder;
		if (view == null) {
			holder = new Sticker_ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.sticker_row,
					viewGroup, false);
			
			holder.sticker_image = (ImageView) view.findViewById(R.id.img_sticker);
			holder.linear_img_row=(LinearLayout)view.findViewById(R.id.linear_img_row);
			// Each cell is a fixed 90dp square scaled by Utils.density; for example, density 2.0
			// gives 180 by 180 pixels.
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) (90 * Utils.density),(int) (90 * Utils.density));
			holder.linear_img_row.setLayoutParams(parms);
			view.setTag(holder);
		} else {
			holder = (Sticker_ViewHolder) view.getTag();
		}
		holder.sticker_image.setImageDrawable(sticker_array.getDrawable(position));
		// The listener is replaced on every bind, so a tap reports the name for the current
		// position; mListener must be non-null.
		holder.sticker_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "==sticker_name.get(position)=="+sticker_name.get(position));
				mListener.keyClickedIndex(sticker_name.get(position));
				
			}
		});
		return view;
	}

	class Sticker_ViewHolder {
		ImageView sticker_image;
		LinearLayout linear_img_row;
	}
}
