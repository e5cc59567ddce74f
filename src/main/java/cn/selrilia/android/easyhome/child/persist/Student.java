package cn.selrilia.android.easyhome.child.persist;

/**
 * A student of a Children entry, read with Gson.
 */
public class Student {

	private long studentid;
	private String realname;
	private String headfile;

	public long getStudentid() {
		return studentid;
	}

	public String getRealname() {
		return realname;
	}

	public String getHeadfile() {
		return headfile;
	}
}
