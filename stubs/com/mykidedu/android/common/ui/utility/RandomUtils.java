// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.utility;

import java.util.Random;

public class RandomUtils {

	private static final Random m_random = new Random();

	/** count random decimal digits. */
	public static String randomNumeric(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) sb.append(m_random.nextInt(10));
		return sb.toString();
	}
}
