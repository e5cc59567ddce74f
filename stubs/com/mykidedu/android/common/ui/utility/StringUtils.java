// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.utility;

public class StringUtils {

	public static boolean IsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean NotEmpty(String s) {
		return !IsEmpty(s);
	}

	/**
	 * Extension of the last path segment of a path or url (query and fragment ignored), e.g.
	 * "http://h/a/b.jpg?x=1" gives ".jpg" withDot, else "jpg"; "" when it has none.
	 */
	public static String getFileExt(String path, boolean withDot) {
		if (path == null) return "";
		String name = path.replaceAll("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(withDot ? dot : dot + 1);
	}
}
