/*
 * Shows a grid of sticker images for picking the default notification sticker. onCreate loads an
 * image TypedArray and a parallel array of names from resources, hands both to Sticker_Adapter and
 * wires the item click. Images and names are matched by index, so grid position n stands for name
 * n and drawable n. A tap stores the chosen name through Application.prefrence.set_def_stk and
 * closes the screen; getView compares each row's name with get_def_stk to decide which row shows
 * the selected marker.
 */
package com.talrefen.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrefen.Application;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sticker_Notification extends AppCompatActivity
{
	GridView grid_sticker_noti;
	TypedArray sticker_array;
	Sticker_Adapter sticker_adapter;
	List<String> sticker_name = new ArrayList<String>();
	View title_bar;
	TextView txt_title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_notification);
		init_actionbar();
		init_widget();
		// The grid's count comes from the names list, so sticker_imgs needs at least as many
		// entries as sticker_name, or getDrawable runs past the end of the TypedArray.
		sticker_array=getResources().obtainTypedArray(R.array.sticker_imgs);
		sticker_name.addAll(Arrays.asList(getResources().getStringArray(R.array.sticker_name)));
		Log.e("Sticker=====","===sticker_array=="+sticker_array.length()+"===sticker_name=="+sticker_name.size());
		sticker_adapter=new Sticker_Adapter(getApplicationContext(),sticker_name,sticker_array);
		grid_sticker_noti.setAdapter(sticker_adapter);
		grid_sticker_noti.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// The preference must be written before image_change runs, because image_change
				// and getView both read get_def_stk to decide the marker's visibility.
				Application.prefrence.set_def_stk(sticker_name.get(position));
				sticker_adapter.image_change(position);
				finish();
			}
		});
	}
	void init_widget()
	{
		title_bar=findViewById(R.id.title_bar);
		grid_sticker_noti=(GridView)findViewById(R.id.grid_sticker_noti);
		txt_title=(TextView)findViewById(R.id.txt_title);
		txt_title.setText("Custom Notification");
		Utils.settitle_height(title_bar);
		title_bar.setBackgroundResource(R.drawable.header);
		// Ten-inch tablets get 4 columns; seven-inch tablets and all other devices get 3.
		if(Application.is10Tab)
		{
			grid_sticker_noti.setNumColumns(4);
		}
		else if(Application.is7Tab)
		{
			grid_sticker_noti.setNumColumns(3);
		}
		else
		{
			grid_sticker_noti.setNumColumns(3);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returning true for every item marks each menu event as consumed, including items other
		// than home.
		return true;
	}
	void init_actionbar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.notification_sticker));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}
	/**
	 * Binds one grid cell per sticker name, drawing the image at the same index and showing the
	 * selected marker only on the row whose name equals the stored default.
	 */
	class Sticker_Adapter extends BaseAdapter
	{
		Context context;
		List<String> sticker_name;
		TypedArray sticker_aray;
		public Sticker_Adapter(Context ctx,List<String> stk_name,TypedArray stk_ary)
		{
			context=ctx;
			sticker_name=stk_name;
			sticker_aray=stk_ary;
		}
		@Override
		public int getCount()
		{
			return sticker_name.size();
		}

		@Override
		public Object getItem(int position)
		{
			return sticker_name.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			// Together with getItemViewType returning the position, each position gets its own
			// view type, so the grid recycles a row only into the position it was first built for.
			// With 12 names there are 12 types; an empty list falls back to the base count.
			return sticker_name.size()>0?sticker_name.size():super.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position)
		{
			return position;
		}
		/**
		 * Works on sticker_holder, the holder most recently bound by getView, then
		 * notifyDataSetChanged rebinds the visible rows so each recomputes its marker from the
		 * stored preference.
		 */
		void image_change(int position)
		{
			if(sticker_holder.img_selected!=null)
			{
				if(Application.prefrence.get_def_stk().equals(sticker_name.get(position)))
				{
					sticker_holder.img_selected.setVisibility(View.VISIBLE);
				}
				else
				{
					sticker_holder.img_selected.setVisibility(View.INVISIBLE);
				}
				notifyDataSetChanged();
			}
		}
		Sticker_ViewHolder sticker_holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated and its views cached in a holder kept as the row's tag; a
			// recycled row reuses that holder instead of looking the views up again.
			if(convertView==null)
			{
				sticker_holder=new Sticker_ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.sticker_noti_row,null);
				sticker_holder.img_sticker=(ImageView)convertView.findViewById(R.id.img_sticker);
				sticker_holder.img_selected=(ImageView)convertView.findViewById(R.id.img_selected);
				convertView.setTag(sticker_holder);
			}
			else
			{
				sticker_holder=(Sticker_ViewHolder)convertView.getTag();
			}
			// Reads the activity's sticker_array rather than the adapter's sticker_aray; both hold
			// the TypedArray passed in onCreate.
			sticker_holder.img_sticker.setImageDrawable(sticker_array.getDrawable(position));
			if(Application.prefrence.get_def_stk().equals(sticker_name.get(position)))
			{
				sticker_holder.img_selected.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the marker's space, so cells stay the same size
				// whether selected or not.
				sticker_holder.img_selected.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	class Sticker_ViewHolder
	{
		ImageView img_sticker,img_selected;
	}
}
