// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common;

/**
 * Shared-constants interface that screens implement beside MyKidConfig; the app reads none of its
 * own constants from here, so it holds none (and so clashes with none of MyKidConfig's names).
 */
public interface IConfig {
}
