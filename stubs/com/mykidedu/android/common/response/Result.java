// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.response;

/** Every server answer: {"code": int (0 = success), "description": String, "data": ...}. */
public class Result {
	private int code;
	private String description;

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
