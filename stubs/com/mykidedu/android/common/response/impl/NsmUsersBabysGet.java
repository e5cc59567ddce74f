// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.response.impl;

import com.mykidedu.android.common.response.Result;

import java.util.List;

/** GET /nsm/users/{id}/babys. */
public class NsmUsersBabysGet extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> babys;

		public List<Item> getBabys() {
			return babys;
		}
	}

	public static class Item {
		private long studentid;
		private String headfile;
		private String babyname;

		public long getStudentid() {
			return studentid;
		}

		public String getHeadfile() {
			return headfile;
		}

		public String getBabyname() {
			return babyname;
		}
	}
}
