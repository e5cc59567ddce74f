/*
 * Gson model of a logged-in student's school, grade, class and identity. The lower-case field
 * names must match the JSON keys exactly, since Gson maps by field name.
 */
package cn.selrilia.android.easyhome.child.persist;

/**
 * "studentinfo" of POST /account/login/student/{id}, read with Gson.
 */
public class StudentInfo {

	private long schoolid;
	private String schoolname;
	private long gradeid;
	private String gradename;
	private long classid;
	private String classname;
	private long studentid;
	private String studentname;
	/**
	 * Avatar file reference; ChildInfo keeps it as studentAvatar.
	 */
	private String headfile;

	public long getSchoolid() {
		return schoolid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public long getGradeid() {
		return gradeid;
	}

	public String getGradename() {
		return gradename;
	}

	public long getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public long getStudentid() {
		return studentid;
	}

	public String getStudentname() {
		return studentname;
	}

	public String getHeadfile() {
		return headfile;
	}
}
