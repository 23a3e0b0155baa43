/*
 * Supplies the two pages of the forward screen, a conversation list first and a contact list
 * second. Each page is built with the message and its type, and each tab shows an icon instead of
 * text.
 */
package com.talrefen.Chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.talrefen.R;

import java.util.ArrayList;
import java.util.List;

public class Chat_forward_adapter extends FragmentPagerAdapter {
    Context context;

    String message;
    String messag_type;
    /**
     * Holds one tab icon per page, in page order: index 0 for conversations and 1 for contacts.
     */
    List<Drawable> drwa_list;
    final int NUM_ITEMS = 2;

    public Chat_forward_adapter(FragmentManager fm, Context context, String message, String msg_type) {
        super(fm);
        this.context = context;
        this.message = message;
        this.messag_type = msg_type;

        drwa_list = new ArrayList<>();
        drwa_list.add(context.getResources().getDrawable(R.drawable.fwd_conv));
        drwa_list.add(context.getResources().getDrawable(R.drawable.fwd_contact));

    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fr;
        // Position 0 gives the conversation page, and any other position gives the contact page.
        if (pos == 0) {
            fr = new Conversation_fragment(context, message, messag_type);
        } else {
            fr = new Contact_fragment(message, messag_type);
        }
        return fr;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public CharSequence getPageTitle(int i) {

        // Three spaces. The icon span below replaces only the first one, and the other two pad the
        // tab.
        SpannableStringBuilder sb = new SpannableStringBuilder("   ");

        // ImageSpan draws the drawable within its bounds, so the bounds are first set to the
        // drawable's intrinsic size.
        drwa_list.get(i).setBounds(0, 0, drwa_list.get(i).getIntrinsicWidth(), drwa_list.get(i).getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drwa_list.get(i), ImageSpan.ALIGN_BASELINE);
        sb.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
