/*
 * Reacts to account changes on the device by shutting the app down when its own account
 * disappears. Each update scans the account list for Utils.ACCOUNT_TYPE. If none is present, it
 * stops HieeService, drops the service's static xmppConnection and clears saved preferences.
 */
package com.talrefen.authenticator;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;

import com.talrefen.Application;
import com.talrefen.HieeService;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;

public class AccountsUpdateListener implements OnAccountsUpdateListener
{

    final String TAG = "AccountsUpdateListener";
        Context ctx;

        public AccountsUpdateListener(Context context)
        {
                this.ctx = context;
        }

        @Override
        public void onAccountsUpdated(Account[] accounts)
        {
                // Find our account
                Account humming_account = null;
                // Any account of the matching type counts; with several, the last one is kept,
                // though only whether one was found is used.
                for (Account account : accounts)
                {
                	AppLogger.e(TAG, "===account===="+account.type);
                        if (account.type.equals(Utils.ACCOUNT_TYPE))
                                humming_account = account;
                }
                // Our account was removed: stop the service and clear preferences
                if (humming_account == null)
                {
                	Intent stop = new Intent(ctx, HieeService.class);
        			
        			System.out.println("=====================Application ====BEUP STOP SERVIC======");
       			  
        			ctx.stopService(stop);
            		// Nulled after the stop request so the static reference is not kept once the
            		// service is told to stop.
            		HieeService.xmppConnection=null;

                	Application.prefrence.clearpref();
                }
        }

}
