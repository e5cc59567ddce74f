// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.listener;

import android.os.Message;

public interface ViewRenderHandlerListener {
	void handleMessage(Message msg);
}
