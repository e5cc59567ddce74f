/*
 * Gson model of the children list answer, wrapping a list of class-and-students groups under
 * "data".
 */
package cn.selrilia.android.easyhome.child.response;

import cn.selrilia.android.easyhome.child.persist.Children;

import com.mykidedu.android.common.response.Result;

import java.util.List;

/**
 * Answer of GET /nsm/users/{id}/students.
 */
public class ChildrenResult extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Null if the JSON omits "classes"; callers must check before iterating.
		 */
		private List<Children> classes;

		public List<Children> getClasses() {
			return classes;
		}
	}
}
