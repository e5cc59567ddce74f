/*
 * Gson model of the school's discover-feature list, wrapped under "data" beside Result's common
 * fields.
 */
package cn.selrilia.android.easyhome.child.response;

import cn.selrilia.android.easyhome.child.persist.DiscoverItem;

import com.mykidedu.android.common.response.Result;

import java.util.List;

/**
 * Answer of GET /nsm/schools/{id}/subfeatures.
 */
public class DiscoverItemResult extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Null when "items" is absent from the JSON.
		 */
		private List<DiscoverItem> items;

		public List<DiscoverItem> getItems() {
			return items;
		}
	}
}
