/*
 * Hosts a two-page ViewPager whose pages are switched by two buttons, while a page-change listener
 * restyles each button's bottom drawable and text colour to mark the selected page. onCreate sets
 * up the layout, action bar, pager, listener and widgets in that order, then reads the optional
 * "code" extra. That value decides how Up and Back leave the screen: code 1 restarts HomeActivity
 * in a cleared task, and anything else just finishes this activity. Button heights and text sizes
 * come from the shared Application device flags.
 */
package com.talrefen.Adduser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrefen.Application;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.R;

public class Add_Friends extends AppCompatActivity implements OnClickListener
{
	private ViewPagerAdapter _adapter;

    InputMethodManager imm;
	private ViewPager viewPager;
	private Button btn_adduser, btn_addcontect;
	LinearLayout add_frnd_linear;
	/**
	 * Intent extra "code"; it stays 0 when no extras arrive, so Up and Back then just finish.
	 */
	int code;

	public void finishactivity()
	{
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriendmain);

		// Keeps the soft keyboard closed when the screen first appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init_actionbar();
		viewPager = (ViewPager) findViewById(R.id.view_page_contect);
		_adapter = new ViewPagerAdapter(getApplicationContext(), getSupportFragmentManager());
		viewPager.setAdapter(_adapter);
		// setTab registers the listener only after page 0 is set, so onPageSelected does not run
		// for the starting page, and the buttons keep their initial styling until the first
		// switch.
		viewPager.setCurrentItem(0);
		setTab();

        // Must run after setContentView, since it looks up views in that layout, and settextsize
        // needs the buttons it finds.
        init_widget();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Bundle.getInt yields 0 when the key is absent.
			code = bundle.getInt("code");
		}

	}

    void init_widget()
    {
        btn_adduser = (Button) findViewById(R.id.btn_adduser);
        btn_addcontect = (Button) findViewById(R.id.btn_addcontact);
        add_frnd_linear = (LinearLayout) findViewById(R.id.add_frnd_linear);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        btn_adduser.setOnClickListener(this);
        btn_addcontect.setOnClickListener(this);

        settextsize();
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
            // Closes any open keyboard through the layout's window token before leaving.
            imm.hideSoftInputFromWindow(add_frnd_linear.getWindowToken(), 0);
			if (code == 1) {
				Intent iIntent = new Intent(getApplicationContext(),
						HomeActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, so HomeActivity
				// starts as the only screen and Back from it will not return here.
				iIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(iIntent);
				finish();
			} else {
				finish();
			}
			break;

		default:
			break;
		}

		// Every item, handled or not, is reported as consumed.
		return true;

	}

	void init_actionbar() {

		ActionBar actionbar = getSupportActionBar();
		// Shows the Up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setTitle(getResources().getString(R.string.addfrd));
		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.header));
		actionbar.setDisplayShowTitleEnabled(true);

	}

	/**
	 * The 10-inch flag is tested first, so a device flagged as both gets 10-inch sizing. On other
	 * devices the text is font_size times 15 pixels (for example, font_size 2 gives 30 px), and
	 * the height is set only for density 1 or 1.5; any other density keeps the layout's height.
	 */
	public void settextsize() {
		if (Application.is10Tab) {
			btn_adduser.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.title_font));
			btn_addcontect.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.title_font));
			btn_adduser.setHeight((int) getResources().getDimension(
					R.dimen.istab_ten_inch));
			btn_addcontect.setHeight((int) getResources().getDimension(
					R.dimen.istab_ten_inch));

		} else if (Application.is7Tab) {
			btn_adduser.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.title_font));
			btn_addcontect.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.title_font));
			btn_adduser.setHeight((int) getResources().getDimension(
					R.dimen.istab_seven_inch));
			btn_addcontect.setHeight((int) getResources().getDimension(
					R.dimen.istab_seven_inch));
		} else {
			btn_adduser.setTextSize(TypedValue.COMPLEX_UNIT_PX, Application.font_size * 15);
			btn_addcontect.setTextSize(TypedValue.COMPLEX_UNIT_PX, Application.font_size * 15);
			if (Application.density == 1) {
				btn_adduser.setHeight((int) getResources().getDimension(
						R.dimen.device_mdpi));
				btn_addcontect.setHeight((int) getResources().getDimension(
						R.dimen.device_mdpi));
			} else if (Application.density == 1.5) {
				btn_adduser.setHeight((int) getResources().getDimension(
						R.dimen.device_hdpi));
				btn_addcontect.setHeight((int) getResources().getDimension(
						R.dimen.device_hdpi));
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_adduser:
			// Button taps only move the pager; the listener from setTab then updates the button
			// styling.
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_addcontact:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the Up branch of onOptionsItemSelected but does not hide the keyboard; returning
		// true consumes Back, so the default finish does not also run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (code == 1) {
				Intent iIntent = new Intent(getApplicationContext(),
						HomeActivity.class);
				iIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(iIntent);
				finish();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setTab() {
		// Both drawables are loaded once and shared by the two buttons; only the selected page's
		// button gets bottom_select and the action_bar_bg text colour.
		final Drawable bottom_select = getResources().getDrawable(
				R.drawable.bottom_select);
		final Drawable bottom_unselect = getResources().getDrawable(
				R.drawable.bottom_unselect);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					btn_adduser.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, bottom_select);
					btn_addcontect.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, bottom_unselect);
					btn_adduser.setTextColor(getResources().getColor(
							R.color.action_bar_bg));
					btn_addcontect.setTextColor(getResources().getColor(
							R.color.unselect_color));

					break;
				case 1:
					btn_adduser.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, bottom_unselect);
					btn_addcontect.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, bottom_select);
					btn_adduser.setTextColor(getResources().getColor(
							R.color.unselect_color));
					btn_addcontect.setTextColor(getResources().getColor(
							R.color.action_bar_bg));
					break;

				default:
					break;

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
}
