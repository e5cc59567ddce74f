// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.smarthttp;

/** Answer of a SmartClient call, on the main thread. */
public abstract class SmartCallback<T> {

	/** The server's code was 0 (success). */
	public abstract void onSuccess(int statusCode, T result);

	/** The server's code and description, or -1 and the message of a network or parse failure. */
	public abstract void onFailure(int statusCode, String message);
}
