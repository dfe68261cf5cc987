package com.hm750.www.heima.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * class ViewRecycler
 */
public class ViewRecycler {

	// Views that were "scrapped" by layouts
	private SparseArray<View>[] scrapViews;

	// Views that are on screen
	private View[] activeViews = new View[0];
	private int[] activeViewTypes = new int[0];

	// Holding area for view recycles if not set for adapter
	private SparseArray<View> defaultScrap;

	// Number of types of views in the layout
	private int viewTypeCount;

	/**
	 * 构造函数
	 */
	public ViewRecycler() {
	}

	/**
	 * Clears state and changes the number of {@link Adapter#getViewTypeCount()
	 * view types} to support
	 * 
	 * @param viewTypeCount
	 *            The number of distinct types of views that the adapter will
	 *            support
	 */
	@SuppressWarnings("unchecked")
	public void setViewTypeCount(int viewTypeCount) {
		// viewTypeCount must be at least 1, because bucket 0 also serves as the default scrap and
		// must exist.
		if (viewTypeCount < 1) {
			throw new IllegalArgumentException(
					"Can't have a viewTypeCount < 1");
		}
		SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++) {
			scrapViews[i] = new SparseArray<>();
		}
		this.viewTypeCount = viewTypeCount;
		// defaultScrap is the same SparseArray as bucket 0, so with a single type both code paths
		// read and write one collection.
		defaultScrap = scrapViews[0];
		this.scrapViews = scrapViews;
	}

	/**
	 * Gets a view from the recycler
	 * 
	 * @param position
	 *            The position
	 * @param viewType
	 *            the view type
	 * @return the view, null if there is none
	 */
	View getScrapView(int position, int viewType) {
		// With one type the viewType argument is ignored. With several, a type outside the buckets
		// yields null, so the caller builds a fresh view.
		if (viewTypeCount == 1) {
			return pollScrapView(defaultScrap, position);
		} else if (viewType >= 0 && viewType < scrapViews.length) {
			return pollScrapView(scrapViews[viewType], position);
		}

		return null;
	}

	/**
	 * 添加scrap view
	 * 
	 * <p>
	 * Adds a scrap view
	 * </p>
	 */
	@SuppressLint("NewApi")
	void addScrapView(View scrap, int position, int viewType) {
		if (viewTypeCount == 1) {
			defaultScrap.put(position, scrap);
		} else {
			// With several types, viewType must lie in 0..viewTypeCount-1 here, since this path
			// has no range check.
			scrapViews[viewType].put(position, scrap);
		}
		// setAccessibilityDelegate exists only from API 14, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 版本不低于14
			scrap.setAccessibilityDelegate(null);
		}
	}

	/**
	 * Move all views remaining in activeViews to scrapViews.
	 */
	@SuppressLint("NewApi")
	void scrapActiveViews() {
		final View[] activeViews = this.activeViews;
		final int[] activeViewTypes = this.activeViewTypes;
		final int typeCount = viewTypeCount;
		final boolean multipleScraps = typeCount > 1;
		SparseArray<View> scrapViews = defaultScrap;
		int count = activeViews.length;
		// Each view is filed under its index. Its slot is cleared to null and its type to -1, so a
		// second call finds nothing left to move.
		for (int i = count - 1; i >= 0; i--) {
			final View victim = activeViews[i];
			if (victim != null) {
				int whichScrap = activeViewTypes[i];

				activeViews[i] = null;
				activeViewTypes[i] = -1;

				// Negative types are dropped instead of being scrapped.
				if (!shouldRecycleViewType(whichScrap)) {
					continue;
				}

				if (multipleScraps) {
					scrapViews = this.scrapViews[whichScrap];
				}

				scrapViews.put(i, victim);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					victim.setAccessibilityDelegate(null);
				}
			}
		}

		trimScrapViews();
	}

	private void trimScrapViews() {
		final int activeCount = activeViews.length;
		final int typeCount = viewTypeCount;
		final SparseArray<View>[] scrapViews = this.scrapViews;
		for (int i = 0; i < typeCount; i++) {

			final SparseArray<View> scrap = scrapViews[i];
			final int scrapCount = scrap.size();
			// Each bucket is cut to at most activeViews.length entries, highest keys first. E.g. 5
			// scraps with 3 active removes the entries at indices 4 and 3. A negative excess
			// removes nothing.
			final int excess = scrapCount - activeCount;
			for (int j = scrapCount - 1, removed = 0; removed < excess; j--, removed++) {
				scrap.remove(scrap.keyAt(j));
			}
		}
	}

	/**
	 * @return A view from the ScrapViews collection. These are unordered.
	 */
	static View pollScrapView(SparseArray<View> scrapViews, int position) {
		View view = null;

		final int size = scrapViews.size();
		if (size > 0) {
			// See if we still have a view for this position.
			for (int i = 0; i < size; i++) {
				// An exact position match wins. Otherwise the entry with the highest key is taken.
				// An empty collection gives null.
				int fromPosition = scrapViews.keyAt(i);
				View scrap = scrapViews.get(fromPosition);
				if (fromPosition == position) {
					scrapViews.remove(position);
					return scrap;
				}
			}

			// failed to find a view for this position, return any view found
			// from the end of the list
			int index = size - 1;
			view = scrapViews.valueAt(index);
			scrapViews.remove(scrapViews.keyAt(index));
		}

		return view;
	}

	protected boolean shouldRecycleViewType(int viewType) {
		return viewType >= 0;
	}

}
