// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Asks MainerService for GET /app/update/latest. */
public class EventCheckVersionReq {
}
