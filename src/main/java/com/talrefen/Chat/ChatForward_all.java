/*
 * Screen for forwarding one message. It reads the message and its type from the launching intent's
 * "msg" and "msg_type" extras and hands them to a two-page pager, where the user picks a recent
 * conversation or a contact as the target. The action bar shows a home-up button that closes the
 * screen.
 */
package com.talrefen.Chat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.talrefen.R;

public class ChatForward_all extends AppCompatActivity{

    String message;
    String msg_type;
    ViewPager viewpager;
    Chat_forward_adapter chat_fwd_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_forward_all);

        init_actionbar();
        message=getIntent().getStringExtra("msg");
        msg_type=getIntent().getStringExtra("msg_type");
        viewpager=(ViewPager)findViewById(R.id.pager);
        chat_fwd_adapter=new Chat_forward_adapter(getSupportFragmentManager(),this,message,msg_type);
        viewpager.setAdapter(chat_fwd_adapter);

    }


    void init_actionbar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Forward");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1ab750")));
        getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, but every item, handled or not, is reported as consumed
        // by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
