// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.utility;

import java.io.FileInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

public class CodecUtils {

	/** Lower-case hex MD5 of the file's bytes; "" if it cannot be read. */
	public static String md5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
			} finally {
				in.close();
			}
			return hex(md.digest());
		} catch (Exception e) {
			return "";
		}
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
