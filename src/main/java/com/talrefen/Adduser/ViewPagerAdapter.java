/*
 * Pager adapter with two pages: position 0 gets a new Fragment_adduser and position 1 a new
 * Fragment_addcontact, built in getItem.
 */
package com.talrefen.Adduser;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter{

	public ViewPagerAdapter(Context _context , FragmentManager fm) {
		super(fm);
		context = _context ;
	}
	public Context context;
	private Fragment f ;
	@Override
	public Fragment getItem(int position) {
		f = new Fragment();
		switch (position) {
		case 0:
			f = Fragment_adduser.newInstance(context); 
			break;
		case 1:
			f= Fragment_addcontact.newInstance(context);
			break;
		// Any other position returns the plain Fragment created before the switch.
		default:
			break;
		}
		 
		return f;
	}

	@Override	
	public int getCount() {
		return 2;
	}

 

}
