// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.persist;

/** A payment charge; the app only hands it on as JSON (Gson), so it has no accessors. */
public class Charge {
	private String id;
	private String orderno;
	private String channel;
	private long amount;
}
