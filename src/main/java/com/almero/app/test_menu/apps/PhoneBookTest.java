/*
 * Counts the raw contacts not marked deleted and, on request, fills the contacts store up to 2000
 * entries with generated test contacts. A create click posts an INITIATE_CLEAR message to
 * mHandler, and processClearMsg then calls initiateCreateTestContacts. That method sizes and shows
 * a progress dialog and starts CreateContactsThread. The thread builds each entry through
 * reflectively loaded ContactEntry and ContactManageHelper implementations, inserts it, and
 * advances the dialog once per success. The mCanceled flag is shared by the UI side (back key,
 * cancel buttons, onDestroy) and the worker, which checks it before each insert. Every path ends
 * in finishCreateContacts, which sets the result and closes the activity.
 */
package com.almero.app.test_menu.apps;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.provider.skycontacts.ContactEntry;
import com.almero.provider.skycontacts.ContactManageHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;

public class PhoneBookTest extends Activity{

	private final static String TAG = "PhoneBookTest"; 
    private ProgressDialog mProgressDialog;
    /**
     * Stop flag read by the worker before each insert and by finishCreateContacts to choose
     * RESULT_CANCELED over RESULT_OK; it is only ever set to true, never reset.
     */
    private boolean mCanceled = false;
    
    /**
     * Non-deleted raw contacts found in onCreate. create_cnt is the shortfall to 2000: for
     * example, 1500 existing gives 500 to create, and it stays 0 when 2000 or more already exist.
     */
    private int contact_cnt = 0;
	private int create_cnt = 0;

    /**
     * Worker that inserts the contacts; it is also the progress dialog's Cancel button listener.
     */
    CreateContactsThread mThread;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.pbook_test);
        
        // Rows flagged deleted are left out of the count; a null cursor leaves contact_cnt at 0.
        Cursor c = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, "deleted!=1", null, null);
        if( c != null){
        	contact_cnt = c.getCount();
        	c.close();
        }
        
        Button createButton = (Button) findViewById(R.id.create);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        createButton.setOnClickListener(mCreateListener);
        cancelButton.setOnClickListener(mCancelListener);
        
        TextView confirmText = (TextView) findViewById(R.id.emptyText);
        // At 2000 or more there is nothing to fill, so the create button is disabled and the
        // message shows the current count.
        if( contact_cnt >= 2000 )
		{
        	confirmText.setText(getString(R.string.create_disable, contact_cnt));
        	createButton.setEnabled(false);
		}
		else
		{
			confirmText.setText(getString(R.string.create_confirm, contact_cnt));
        	createButton.setEnabled(true);
		}
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells a running worker to stop at its next loop check once the activity is gone.
        mCanceled = true;
        Log.i(TAG, "onDestroy");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back cancels any run in progress and closes with RESULT_CANCELED; returning true
		// consumes the key.
		case KeyEvent.KEYCODE_BACK:
			 mCanceled = true;
			 finishCreateContacts();
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;

		}
		return ret;
	}
    
    View.OnClickListener mCreateListener = new View.OnClickListener() {
        public void onClick(View v) {
            // initiateClearContactsData posts the message that starts creation; a false return
            // would close the activity as canceled instead.
            if (!initiateClearContactsData()) {
                mCanceled = true;
                finishCreateContacts();
            }
        }
    };

    View.OnClickListener mCancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            mCanceled = true;
            finishCreateContacts();
        }
    };
    
    
    /**
     * Shared end point, called from the UI thread and from the worker. It dismisses the dialog if
     * one was shown, then reports RESULT_CANCELED if any stop was requested, otherwise RESULT_OK.
     */
    private void finishCreateContacts() {
    	if (mProgressDialog != null) {
    		mProgressDialog.dismiss();
    	}
    	
    	if(mCanceled == true)
    	{
    		setResult(RESULT_CANCELED);
    	}
    	else
    	{
    		setResult(RESULT_OK);
    	}
           
        finish();
    }

    /**
     * The worker is created before the dialog so it can be wired as the Cancel button listener.
     * The dialog max is set to create_cnt, and the thread starts only after the dialog is shown,
     * since the worker advances mProgressDialog.
     */
    private void initiateCreateTestContacts() {
    	mThread = new CreateContactsThread();
    	
    	// Fill the phone book up to 2000 contacts
    	if( contact_cnt < 2000)
		{
			create_cnt = 2000 - contact_cnt;
		}
    	
    	
    	mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Create Contacts");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setButton("Cancel", mThread);
        
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(create_cnt);
        // Back cannot dismiss the dialog; its Cancel button goes to mThread.onClick instead.
        mProgressDialog.setCancelable(false);
        
        mProgressDialog.show();
        
        mThread.start();
    }
    
    /**
     * Runs processClearMsg on the thread that created the handler; other message codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITIATE_CLEAR:
                    processClearMsg(msg);
                    break;
                default:
                    break;
            }
        }
    };
    
    private static final int INITIATE_CLEAR     = 1;
    
    /**
     * Posts INITIATE_CLEAR with arg1 = 1, which processClearMsg takes as success, and returns
     * true. Creation therefore starts on a later pass of the message loop, not inside the click.
     */
    private boolean initiateClearContactsData() {
        boolean fSuccess = false;

        fSuccess = true;
        Log.i(TAG, "Clearing user data for system package");
        Message msg = mHandler.obtainMessage(INITIATE_CLEAR);
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
        return fSuccess;
    }
    
    /**
     * An arg1 of 1 moves on to creating contacts; any other value ends the activity as canceled.
     * packageName appears only in the log line.
     */
    private void processClearMsg(Message msg) {
    	int result = msg.arg1;
    	String packageName = "com.android.providers.contacts";

        if (result == 1) {
            Log.i(TAG, "Cleared user data for system package:"+packageName);
            initiateCreateTestContacts();
        } else {
            mCanceled = true;
            finishCreateContacts();
        }
    }
    
    private class CreateContactsThread extends Thread
    implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener 
    {

    	public CreateContactsThread() {
    		super("CreateContactsThread");
    	}
    	
    	/**
    	 * The helper is loaded by class name through its Context constructor; each reflection
    	 * failure is printed and leaves csvHelper null.
    	 */
    	@Override
    	public void run() {
        	ContactManageHelper csvHelper = null;
    		
    		try {
    			Class<?> userClass = Class.forName("com.almero.provider.skycontacts.impl.ContactManageHelperImpl");
    			Class<?>[] parameterTypes = new Class[] {Context.class};
    			Constructor<?> ct = userClass.getConstructor(parameterTypes);
    			
    			Object[] arglist = new Object[]{PhoneBookTest.this};
    			csvHelper = (ContactManageHelper) ct.newInstance(arglist);

    		} catch (ClassNotFoundException e1) {
    			e1.printStackTrace();
    		} catch (InstantiationException e) {
    			e.printStackTrace();
    		} catch (IllegalAccessException e) {
    			e.printStackTrace();
    		} catch (SecurityException e) {
    			e.printStackTrace();
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (InvocationTargetException e) {
    			e.printStackTrace();
    		}    		
        	
    		// Runs only under the limit, where create_cnt is 2000 minus the existing count, so the
    		// loop runs at most 2000 times.
    		if( contact_cnt < 2000)
    		{
    			
		  		// Pads the index to four digits, so 7 becomes "0007"; indices stay below 2000, so
		  		// four digits suffice.
		  		DecimalFormat dFormatter = new DecimalFormat("0000");

        		
	    		for(int i=0 ; i<create_cnt ; i++)
	    		{
	    			// Checked before each contact, so a cancel takes effect once the current
	    			// insert finishes.
	    			if( mCanceled == false )
	    			{				

			    		ContentValues cVlaues = new ContentValues();
			    		
			    		String temp_str = "" + (dFormatter.format( i )) ;
			    		
			    		cVlaues.clear();

			    		ContactEntry temp = null;
			    		try {
			    			// A fresh entry is built per contact through the (Account, long)
			    			// constructor, with a null account and 0.
			    			Class<?> userClass = Class.forName("com.almero.provider.skycontacts.impl.ContactEntryImpl");
			    			Class<?>[] parameterTypes = new Class[] {Account.class, long.class};
			    			Constructor<?> ct = userClass.getConstructor(parameterTypes);
			    			
			    			Object[] arglist = new Object[]{null, 0};
			    			temp = (ContactEntry) ct.newInstance(arglist);

			    		} catch (ClassNotFoundException e1) {
			    			e1.printStackTrace();
			    		} catch (InstantiationException e) {
			    			e.printStackTrace();
			    		} catch (IllegalAccessException e) {
			    			e.printStackTrace();
			    		} catch (SecurityException e) {
			    			e.printStackTrace();
			    		} catch (NoSuchMethodException e) {
			    			e.printStackTrace();
			    		} catch (IllegalArgumentException e) {
			    			e.printStackTrace();
			    		} catch (InvocationTargetException e) {
			    			e.printStackTrace();
			    		}

			    		// Cycle through 12 consecutive name prefix strings
			    		temp_str = getString(R.string.pbook_test_string_1 + i%12) + temp_str;

			    		// With i = 13 the name is the string at pbook_test_string_1 + 1 (13 % 12)
			    		// followed by "0013"; the same text goes to the constructor and to
			    		// setName.
			    		ContactEntry.NameEntry nameEntry = new ContactEntry.NameEntry(0, temp_str);
			    		nameEntry.setName(temp_str);
			    		
			    		temp_str = getString(R.string.pbook_test_string_2)+ (dFormatter.format(i));
			    		ContactEntry.NickNameEntry nickNameEntry = new ContactEntry.NickNameEntry(0, temp_str);
			    		nickNameEntry.setNickName(temp_str);

			    		temp_str = getString(R.string.pbook_test_string_3) + (dFormatter.format(i));
			    		ContactEntry.MemoEntry memoEntry = new ContactEntry.MemoEntry(0, temp_str);
			    		memoEntry.setMemo(temp_str);

			    		// Numbers are "0" plus the padded index, then that plus "1". For example,
			    		// i = 13 gives 00013 and 000131, so each contact's two numbers differ.
			    		temp_str = "0" + (dFormatter.format(i));
			    		ContactEntry.PhoneEntry phoneEntry1 = new ContactEntry.PhoneEntry(0, temp_str );
			    		
			    		temp_str = "0" + (dFormatter.format(i))+"1";
			    		ContactEntry.PhoneEntry phoneEntry2 = new ContactEntry.PhoneEntry(0, temp_str );

			    		temp_str = getString(R.string.pbook_test_string_4) + (dFormatter.format(i));
			    		String temp2_str = getString(R.string.pbook_test_string_5) + (dFormatter.format(i))+"1";
			    		ContactEntry.EmailEntry emailEntry1 = new ContactEntry.EmailEntry(0, temp_str);
			    		ContactEntry.EmailEntry emailEntry2 = new ContactEntry.EmailEntry(0, temp2_str);

			    		temp.addName(nameEntry);
			    		temp.addNickName(nickNameEntry);
			    		temp.addMemo(memoEntry);
			    		temp.addPhoneNumber(phoneEntry1);
			    		temp.addPhoneNumber(phoneEntry2);
			    		temp.addEmail(emailEntry1);
			    		temp.addEmail(emailEntry2);

	
			    		// A null result from insertContact stops the run and closes the activity
			    		// as canceled; each success moves the bar one step toward create_cnt.
			    		if(csvHelper.insertContact(temp) != null)
			    		{
			    			mProgressDialog.incrementProgressBy(1);
			    		}
			    		else
			    		{
			    			mCanceled = true;
			    			break;
			    		}
			    		
		        	}
		        	else
		        	{
		        		break;
		        	}
	    		
	    		}
    		
	    		// Reached when the loop completes, is canceled, or fails; the result then follows
	    		// mCanceled.
	    		finishCreateContacts();
	    		
    		}
    		else
    		{
    			finishCreateContacts();
    		}
    		
    	}


		/**
		 * Only sets the flag; the worker sees it before its next insert.
		 */
		public void onCancel(DialogInterface dialog) {
			mCanceled = true;
		}

		/**
		 * Dismisses the dialog at once, while the worker finishes its current insert and then ends
		 * the activity.
		 */
		public void onClick(DialogInterface dialog, int which) {
			mCanceled = true;
			mProgressDialog.dismiss();
		}
    }

}
