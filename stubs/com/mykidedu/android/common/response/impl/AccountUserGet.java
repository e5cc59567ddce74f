// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.response.impl;

import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.response.Result;

/** GET /account/users/{id}. */
public class AccountUserGet extends Result {
	private User data;

	public User getData() {
		return data;
	}
}
