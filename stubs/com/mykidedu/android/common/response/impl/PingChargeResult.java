// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.response.impl;

import com.mykidedu.android.common.persist.Charge;
import com.mykidedu.android.common.response.Result;

/** POST /pay/pingpluspluspay and /pay/pingpppay. */
public class PingChargeResult extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String myorderno;
		private Charge charge;

		public String getMyorderno() {
			return myorderno;
		}

		public Charge getCharge() {
			return charge;
		}
	}
}
