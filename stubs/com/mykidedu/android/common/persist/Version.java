// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.persist;

/** The latest app version, from GET /app/update/latest. */
public class Version {
	private int appvercode;
	private String appvername;
	private String description;
	private String filemd5;
	private String appurl;

	public int getAppvercode() {
		return appvercode;
	}

	public String getAppvername() {
		return appvername;
	}

	public String getDescription() {
		return description;
	}

	public String getFilemd5() {
		return filemd5;
	}

	public String getAppurl() {
		return appurl;
	}
}
