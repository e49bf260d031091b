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

	/** The number of entries. */
	public int InitDloadHistory() {
		PhoneLog.add("InitDloadHistory()");
		return history.size();
	}

	public String GetDloadHistory(int index) {
		PhoneLog.add("GetDloadHistory(" + index + ")");
		return history.get(index);
	}
}
