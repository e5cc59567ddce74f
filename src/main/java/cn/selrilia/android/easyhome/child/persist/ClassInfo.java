package cn.selrilia.android.easyhome.child.persist;

/**
 * "classinfo" of a Children entry, read with Gson.
 */
public class ClassInfo {

	private String classname;
	private boolean graduated;
	private boolean laoshiquan;

	public String getClassname() {
		return classname;
	}

	public boolean isGraduated() {
		return graduated;
	}

	public boolean isLaoshiquan() {
		return laoshiquan;
	}
}
