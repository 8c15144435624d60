/*
 * Keeps one process-wide SortDialogFragment.SORT_TYPE choice. It starts at ALPHABET and changes
 * only through setSortType.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;

public class SortManager {
  private static SortManager sInstance;
  private SortDialogFragment.SORT_TYPE mSortType;

  private SortManager() {
    setSortType(SortDialogFragment.SORT_TYPE.ALPHABET);
  }

  public static SortManager getInstance() {
    if (sInstance == null) {
      sInstance = new SortManager();
    }
    return sInstance;
  }

  public SortDialogFragment.SORT_TYPE getSortType() {
    return mSortType;
  }

  public void setSortType(SortDialogFragment.SORT_TYPE sortType) {
    mSortType = sortType;
  }
}
