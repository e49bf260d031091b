package com.almero.provider.skycontacts.impl;

import android.accounts.Account;

import com.almero.provider.skycontacts.ContactEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contact entry implementation (the maker's framework): the account the
 * contact goes to (null for the phone's own) and its rows. It is built with the raw contact's id,
 * 0 for a new one; the stand-in only adds new contacts.
 */
public class ContactEntryImpl implements ContactEntry {
	final Account mAccount;
	final List<Entry> mRows = new ArrayList<Entry>();

	public ContactEntryImpl(Account account, long rawContactId) {
		mAccount = account;
	}

	public void addName(NameEntry entry) {
		mRows.add(entry);
	}

	public void addNickName(NickNameEntry entry) {
		mRows.add(entry);
	}

	public void addMemo(MemoEntry entry) {
		mRows.add(entry);
	}

	public void addPhoneNumber(PhoneEntry entry) {
		mRows.add(entry);
	}

	public void addEmail(EmailEntry entry) {
		mRows.add(entry);
	}
}
