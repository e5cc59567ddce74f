/*
 * Plain data holder for the selected child's session and school data, kept as one stored row.
 */
package cn.selrilia.android.easyhome.child.persist;

/**
 * The chosen child and its token. Stored with SmartRecord: one column per field, id is the row key
 * (0 inserts a new row).
 */
public class ChildInfo {

	/**
	 * Row key: 0 until stored; a nonzero value names the row to update.
	 */
	private long id;
	private long userId;
	/**
	 * Access token for the child's requests, valid until expireTime.
	 */
	private String token;
	/**
	 * Same units as ChildTokenResult.Data's expiretime, which carries the same value.
	 */
	private long expireTime;
	private long schoolId;
	private String schoolName;
	private long gradeId;
	private String gradeName;
	private long classId;
	private String className;
	private long studentId;
	private String studentName;
	private String studentAvatar;
	/**
	 * Has a setter but no getter, so it is only written here.
	 */
	private long credits;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getStudentId() {
		return studentId;
	}

	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentAvatar() {
		return studentAvatar;
	}

	public void setStudentAvatar(String studentAvatar) {
		this.studentAvatar = studentAvatar;
	}

	public void setCredits(long credits) {
		this.credits = credits;
	}
}
