/*
 * Holds the name of a custom permission for sending messages.
 */
package cn.selrilia.android.easyhome.child;

public final class Manifest
{
	public static final class permission
	{
		public static final String SENDMESSAGE = "com.mykidedu.android.child.permission.SENDMESSAGE";
	}
}
