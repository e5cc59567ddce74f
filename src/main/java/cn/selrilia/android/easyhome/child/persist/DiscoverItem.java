package cn.selrilia.android.easyhome.child.persist;

/**
 * An entry of GET /nsm/schools/{id}/subfeatures, read with Gson. showstyle 1 opens weburl.
 */
public class DiscoverItem {

	private int showstyle;
	private String weburl;
	private String iconfile;
	private int type;

	public int getShowstyle() {
		return showstyle;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getIconfile() {
		return iconfile;
	}

	public int getType() {
		return type;
	}
}
