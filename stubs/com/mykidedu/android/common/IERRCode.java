// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common;

/**
 * Error-code interface that WebViewer implements beside MyKidConfig; the app reads no constant from
 * it, so it holds none (and so clashes with none of MyKidConfig's names).
 */
public interface IERRCode {
}
