// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.utility;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestCoder
{
	/** The digest (e.g. "MD5") of the UTF-8 bytes of text. */
	public static byte[] Digest(String algorithm, String text)
	{
		try
		{
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** Lower-case hex. */
	public static String getHexString(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
