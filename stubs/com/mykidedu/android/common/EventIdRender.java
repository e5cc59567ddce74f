// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common;

import java.util.concurrent.atomic.AtomicLong;

public class EventIdRender {

	// Seeded with the clock, so ids also differ from those of an earlier run.
	private static final AtomicLong m_last = new AtomicLong(System.currentTimeMillis());

	/** A new unique id on each call. */
	public static long render() {
		return m_last.incrementAndGet();
	}
}
