// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.response.impl;

import com.mykidedu.android.common.persist.Version;
import com.mykidedu.android.common.response.Result;

/** GET /app/update/latest. */
public class AppUpdateLatest extends Result {
	private Version data;

	public Version getData() {
		return data;
	}
}
