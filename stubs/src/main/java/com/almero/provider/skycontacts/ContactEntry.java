package com.almero.provider.skycontacts;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the phone's contact entry (com.almero.provider.skycontacts, the maker's framework):
 * a contact's data rows. The phone hands out its implementation by name, as impl.ContactEntryImpl.
 * Each row is built with the id of the data row it stands for, 0 for a new one; the stand-in only
 * adds new rows.
 */
public interface ContactEntry {
	void addName(NameEntry entry);

	void addNickName(NickNameEntry entry);

	void addMemo(MemoEntry entry);

	void addPhoneNumber(PhoneEntry entry);

	void addEmail(EmailEntry entry);

	/** One data row: its MIME type and its value (the provider's data1). */
	class Entry {
		public final String mimeType;
		public String value;

		Entry(String mimeType, String value) {
			this.mimeType = mimeType;
			this.value = value;
		}
	}

	class NameEntry extends Entry {
		public NameEntry(long id, String name) {
			super(StructuredName.CONTENT_ITEM_TYPE, name);
		}

		public void setName(String name) {
			value = name;
		}
	}

	class NickNameEntry extends Entry {
		public NickNameEntry(long id, String nickName) {
			super(Nickname.CONTENT_ITEM_TYPE, nickName);
		}

		public void setNickName(String nickName) {
			value = nickName;
		}
	}

	class MemoEntry extends Entry {
		public MemoEntry(long id, String memo) {
			super(Note.CONTENT_ITEM_TYPE, memo);
		}

		public void setMemo(String memo) {
			value = memo;
		}
	}

	class PhoneEntry extends Entry {
		public PhoneEntry(long id, String number) {
			super(Phone.CONTENT_ITEM_TYPE, number);
		}
	}

	class EmailEntry extends Entry {
		public EmailEntry(long id, String address) {
			super(Email.CONTENT_ITEM_TYPE, address);
		}
	}
}
