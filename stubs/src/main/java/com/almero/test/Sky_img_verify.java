package com.almero.test;

import com.almero.framework.PhoneLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the phone's image checker (com.almero.test.Sky_img_verify, the maker's framework):
 * the MD5 of a file, or of the first bytes of a partition, in lower-case hex; "" when it cannot be
 * read.
 */
public class Sky_img_verify {

	public String Sky_File_Verify(String path) {
		PhoneLog.add("Sky_File_Verify(" + path + ")");
		return md5(path, Long.MAX_VALUE);
	}

	public String Sky_Binary_Verify(String blockDevice, int size) {
		PhoneLog.add("Sky_Binary_Verify(" + blockDevice + ", " + size + ")");
		return md5(blockDevice, size);
	}

	private static String md5(String path, long size) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while (size > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, size))) > 0) {
				digest.update(buffer, 0, read);
				size -= read;
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}
}
