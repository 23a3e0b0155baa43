/*
 * Runs the system contact sync for the app's account and prunes local contacts that vanished from
 * the device phonebook. onPerformSync starts a Refresh_Contact job only when
 * get_alldata_sync_success() returns 2, handing itself in as the ImpProcess_Interface listener.
 * Only the success callback acts: it loads every stored contact through Fetch_contact and checks
 * each one added from the phonebook with getContact_exist. Entries whose number finds no phonebook
 * row are updated through Application.insertdata with an empty phone.
 */
package com.talrefen.authenticator;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.Contacts.Refresh_Contact;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Registration.ImpProcess_Interface;
import com.talrefen.Registration.User_signup_pojo;

import java.util.ArrayList;
import java.util.List;

public class SyncAdapter extends AbstractThreadedSyncAdapter implements ImpProcess_Interface
{

    final String TAG = "SyncAdapter";
    Context ctx;
    Phonenumber.PhoneNumber phNumberProto = null;
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    boolean isValid = false;
    List<Contact_Pojo> db_contact = new ArrayList<>();

    /**
     * Both constructors keep the context and its ContentResolver; the second also passes
     * allowParallelSyncs to the framework.
     */
    public SyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        ctx = context;
        mContentResolver = context.getContentResolver();
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs)
    {
        super(context, autoInitialize, allowParallelSyncs);
        ctx = context;
        mContentResolver = context.getContentResolver();
    }
    ContentResolver mContentResolver;


    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {
        // Any other value makes the sync a no-op, leaving local contacts untouched.
        if (Application.prefrence.get_alldata_sync_success() == 2)
        {

            Refresh_Contact refresh_Contact = new Refresh_Contact(ctx, this, account);
            refresh_Contact.execute();
        }
    }

    /**
     * The start, failure and network callbacks do nothing, so only a successful refresh leads to
     * pruning.
     */
    @Override
    public void Imp_Startexecute()
    {
    }

    @Override
    public void Imp_Fail_precoess(String fail_msg)
    {
    }

    @Override
    public void Imp_Nw_problem()
    {
    }

    @Override
    public void Imp_Successful_precoess(List<User_signup_pojo> _pojo_list)
    {
        // The _pojo_list result is ignored; the prune works from a fresh read of all local
        // contacts into db_contact.
        Fetch_contact fetch_contact = new Fetch_contact(ctx);

        db_contact = fetch_contact.fetch_All_Contacts();
        delete_Number_from_localdb();
    }

    public void delete_Number_from_localdb()
    {

        for (int j = 0; j < db_contact.size(); j++)
        {
            Log.e(TAG, "===db_contact.get(j).getPhone()===" + db_contact.get(j).getPhone() + "===db_contact.get(j).getAdd_by()====="
                    + db_contact.get(j).getAdd_by());

            // Only entries tagged as added from the phonebook are checked; contacts added in other
            // ways are kept whatever the phonebook holds.
            if (db_contact.get(j).getAdd_by().equals(Add_by.CONTACT.add_by_tag()))
            {
                boolean exist_number = getContact_exist(ctx, db_contact.get(j).getPhone());
                // For a missing number, the update is passed the entry's email, an empty phone,
                // the CONTACT tag and 2.
                if (!exist_number)
                    Application.insertdata.Update_Contacts_remove_phone(db_contact.get(j).getEmail(), "", Add_by.CONTACT.add_by_tag(), 2);

            }

        }
    }

    /**
     * Unlike Utils.getContact_exist, any row returned by the phone lookup counts as a match, with
     * no number normalising; a null cursor gives false, and an exception from the query propagates
     * to the caller.
     */
    public static boolean getContact_exist(Context context, String phoneNumber)
    {
        boolean contact_exist = false;

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]
                        { PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME }, null, null, null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                {

                    contact_exist = true;
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
                contact_exist = false;
            }

        }
        return contact_exist;
    }

}
