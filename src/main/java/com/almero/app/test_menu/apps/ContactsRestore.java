/*
 * Offers a restore only when a contacts2.db backup exists in the bcdb folder on external storage
 * and no account has a contacts sync adapter that supports uploading. When both hold, the restore
 * button asks for confirmation. Confirming locks the screen, registers a reply receiver and
 * broadcasts a restore:start request. A reply whose data is restore:success unregisters the
 * receiver, clears mRestoring and reboots the device. While mRestoring is set, Cancel and Back are
 * ignored.
 */
package com.almero.app.test_menu.apps;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IContentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncAdapterType;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.io.File;

/**
 * Restores contacts from a backup database on external storage
 */
public class ContactsRestore extends Activity {
    private final String TAG = "ContactsRestore";

    /**
     * Set when the request is sent and cleared only by the success reply; nothing else resets it.
     */
    private boolean mRestoring = false;

    /**
     * Null until a restore is started.
     */
    private BroadcastReceiver restoreResultReceiver = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.contacts_restore);
        Button okButton       = (Button) findViewById(R.id.restore);
        final Button cancelButton   = (Button) findViewById(R.id.cancel);
        final TextView mainText  = (TextView) findViewById(R.id.message);
        final TextView subText   = (TextView) findViewById(R.id.notice);
        final Button     restoreButton = okButton;

        // Null means restore is possible; otherwise it holds the reason in parentheses.
        String errorString = checkRestoreEnable();
        if (errorString == null) {
            mainText.setText(getString(R.string.restore_confirm));
            subText.setText(getString(R.string.restore_warning));
            restoreButton.setEnabled(true);

            restoreButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ContactsRestore.this)
                        .setMessage(R.string.restore_confirm)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "[Contacts] restore onClick");
                                // Set first, so Back and Cancel are ignored from here on.
                                mRestoring = true;
                                mainText.setText(getString(R.string.restore_working));
                                mainText.setTextColor(ColorStateList.valueOf(Color.GREEN));
                                restoreButton.setEnabled(false);
                                cancelButton.setEnabled(false);

                                // The receiver is registered before the request goes out, so an
                                // early reply is not missed.
                                restoreResultReceiver = makeRestoreResultReceiver();
                                // The request sent below also matches this filter, since it uses
                                // the same action and the restore scheme; onReceive ignores it
                                // because it acts only on restore:success.
                                IntentFilter localIntentFilter = new IntentFilter("android.sky.intent.action.CONTACTS_BACKUP");
                                localIntentFilter.addDataScheme("restore");
                                // The reply reboots the phone, so only a sender that may reboot
                                // it is heard.
                                registerReceiver(restoreResultReceiver, localIntentFilter,
                                        Manifest.permission.REBOOT, null);

                                Intent intent = new Intent("android.sky.intent.action.CONTACTS_BACKUP",
                                                            Uri.parse("restore:start"));
                                sendBroadcast(intent);
                            }
                        })
                        .show();
                }
            });
        } else {
            mainText.setText(getString(R.string.restore_disable));
            subText.setText(errorString);
            // Cancel stays enabled so the screen can still be left.
            restoreButton.setEnabled(false);
        }

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRestoring) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (restoreResultReceiver != null) {
            unregisterReceiver(restoreResultReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Disable back button while restoring data to prevent failure in reading data
                if (!mRestoring) {
                    finish();
                }
                // Back is consumed even while restoring, so it never reaches the default handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String checkRestoreEnable() {
        // The builder starts as "()", so inserting at index 1 puts the message inside, e.g.
        // message M becomes "(M)".
        StringBuilder errorMsg = new StringBuilder("()");

        String dataDir = Environment.getExternalStorageDirectory().getPath() + "/bcdb";
        final File dataFolder = new File(dataDir);
        // The database file is checked only when the folder exists; if either is missing, the
        // no-backup message is returned.
        File databaseFile = dataFolder.exists() ? new File(dataDir + "/contacts2.db") : null;

        if (databaseFile == null || !databaseFile.exists()) {
            return errorMsg.insert(1, getString(R.string.no_backup)).toString();
        }

        try {
            AccountManager manager = AccountManager.get(this);
            // For each account, the first contacts adapter with the same account type decides: if
            // it supports uploading, restore is blocked; otherwise the search ends for that
            // account. With no accounts, restore is allowed.
            for (Account account : manager.getAccounts()) {
                // The content service and adapter list are fetched again for every account.
                final IContentService contentService = ContentResolver.getContentService();
                final SyncAdapterType[] syncAdapters = contentService.getSyncAdapterTypes();

                for (SyncAdapterType sync : syncAdapters) {
                    if ("com.android.contacts".equals(sync.authority) &&
                            account.type.equals(sync.accountType)) {
                        if (sync.supportsUploading()) {
                            Log.d(TAG, "[Contacts] account: " + sync.accountType);
                            String exist = getString(R.string.account_exist);
                            return errorMsg.insert(1, exist).toString();
                        }
                        break;
                    }
                }
            }
        } catch (RemoteException e) {
            // A failed adapter query skips the remaining account checks, and restore is then
            // allowed.
            Log.d(TAG, "[Contacts] Could not acquire sync adapter types");
        }

        return null;
    }

    private BroadcastReceiver makeRestoreResultReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only on the exact data string restore:success; restore:start and anything
                // else is ignored.
                if (intent != null && intent.getDataString() != null && intent.getDataString().equals("restore:success")) {
                    Log.d(TAG, "[Contacts] " + intent.getDataString());
                    unregisterReceiver(restoreResultReceiver);
                    mRestoring = false;

                    PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    // reboot(null) restarts with no reason string and needs the REBOOT permission.
                    powerManager.reboot(null);
                }
            }
        };
    }
}
