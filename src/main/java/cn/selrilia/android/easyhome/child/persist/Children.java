package cn.selrilia.android.easyhome.child.persist;

import java.util.List;

/**
 * One class of GET /nsm/users/{id}/students with its students, read with Gson.
 */
public class Children {

	private ClassInfo classinfo;
	private List<Student> students;

	public ClassInfo getClassinfo() {
		return classinfo;
	}

	public List<Student> getStudents() {
		return students;
	}
}
