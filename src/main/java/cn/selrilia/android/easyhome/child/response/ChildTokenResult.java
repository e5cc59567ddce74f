/*
 * Gson model of the student-login answer. The base Result holds the common status fields, and Data
 * holds the new token and the student's info.
 */
package cn.selrilia.android.easyhome.child.response;

import cn.selrilia.android.easyhome.child.persist.StudentInfo;

import com.mykidedu.android.common.response.Result;

/**
 * Answer of POST /account/login/student/{studentId}.
 */
public class ChildTokenResult extends Result {

	/**
	 * Null when the answer carries no "data" object, for example on a failed call.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long userid;
		private String accesstoken;
		private long expiretime;
		/**
		 * Nested JSON object, read into StudentInfo.
		 */
		private StudentInfo studentinfo;

		public long getUserid() {
			return userid;
		}

		public String getAccesstoken() {
			return accesstoken;
		}

		public long getExpiretime() {
			return expiretime;
		}

		public StudentInfo getStudentinfo() {
			return studentinfo;
		}
	}
}
