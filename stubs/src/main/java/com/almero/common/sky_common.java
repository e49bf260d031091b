/*
 * All instances share one static table: a line ending in & is stored under its first word with
 * pids counting from 1000, and only signal 9 removes it.
 */
package com.almero.common;

import android.os.SystemProperties;

import com.almero.framework.PhoneLog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the phone's privileged shell bridge (com.almero.common.sky_common, the maker's
 * framework). A command line is not run: its output file (after "-f" or ">") is created, and a
 * line ending in "&" is kept as a running process under its program name until it is killed.
 */
public class sky_common {
	private static final Map<String, Integer> sRunning = new LinkedHashMap<String, Integer>();
	private static int sNextPid = 1000;

	public void sky_common_cmd(String line) {
		PhoneLog.add("sky_common_cmd(" + line + ")");
		String[] words = line.trim().split("\\s+");
		for (int i = 0; i + 1 < words.length; i++) {
			if (words[i].equals("-f") || words[i].equals(">")) {
				File out = new File(words[i + 1]);
				try {
					out.createNewFile();
				} catch (IOException e) {
				}
			}
		}
		if (line.trim().endsWith("&")) {
			synchronized (sRunning) {
				sRunning.put(words[0], sNextPid++);
			}
		}
	}

	/** The pid of a running process started by name, or -1. */
	public int get_pid_from_process_name(String name) {
		synchronized (sRunning) {
			Integer pid = sRunning.get(name);
			return pid == null ? -1 : pid;
		}
	}

	public void sky_common_signal_to_process(int pid, int signal) {
		PhoneLog.add("sky_common_signal_to_process(" + pid + ", " + signal + ")");
		if (signal == 9) {
			synchronized (sRunning) {
				sRunning.values().remove(pid);
			}
		}
	}

	public void sky_common_set_property(String key, String value) {
		SystemProperties.set(key, value);
	}
}
