// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.smarthttp;

import java.io.File;

/** Progress and answer of a SmartClient download, on the main thread. */
public interface SmartFileCallback {

	void onFailure(String message);

	void onSuccess(File file);

	/** Total bytes, when the server tells them. */
	void onLength(long length);

	/** Bytes received so far (only after onLength). */
	void onProgress(long size);
}
