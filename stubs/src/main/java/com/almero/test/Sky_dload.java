package com.almero.test;

import com.almero.framework.PhoneLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's firmware download history (com.almero.test.Sky_dload, the maker's
 * framework). The history is a plain list, one entry a download; an idle phone here has none.
 */
public class Sky_dload {
	public static final List<String> history = new ArrayList<String>();
	/** The history's state: 0 kept, -1 an SMT phone, -2 old history deleted, -3 version changed. */
	public static int historyState = 0;

	/** The history's state when not 0, else the number of entries. */
	public int InitDloadHistory() {
		PhoneLog.add("InitDloadHistory()");
		return historyState != 0 ? historyState : history.size();
	}

	public String GetDloadHistory(int index) {
		PhoneLog.add("GetDloadHistory(" + index + ")");
		return history.get(index);
	}
}
