// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.lang;

public class StringUtils
{
	/** True for null or "". */
	public static boolean IsEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean NotEmpty(String s)
	{
		return !IsEmpty(s);
	}
}
