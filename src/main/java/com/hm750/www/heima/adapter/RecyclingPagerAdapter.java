package com.hm750.www.heima.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * class RecyclingPagerAdapter
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ViewRecycler recycleBin;

	/**
	 * 构造函数
	 */
	public RecyclingPagerAdapter() {
		this(new ViewRecycler());
	}

	/**
	 * 构造函数
	 * 
	 * @param viewRecycler
	 */
	RecyclingPagerAdapter(ViewRecycler viewRecycler) {
		recycleBin = viewRecycler;
		// getViewTypeCount() runs during construction, before subclass fields are set, so an
		// override must return a constant.
		viewRecycler.setViewTypeCount(getViewTypeCount());
	}

	/**
	 * 通知Dataset已经改变
	 */
	@Override
	public void notifyDataSetChanged() {
		// Active views are scrapped before the base notify, so pages rebuilt by it can reuse them.
		recycleBin.scrapActiveViews();
		super.notifyDataSetChanged();
	}

	/**
	 * 实例化目录项
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view;
		int viewType = getItemViewType(position);
		// Type -1 keeps a position out of recycling: no scrap is offered here, and destroyItem
		// does not keep the view.
		View scrap = viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE ? recycleBin.getScrapView(position, viewType) : null;
		view = getView(position, scrap, container);
		container.addView(view);
		return view;
	}

	/**
	 * 销毁目录项
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		int viewType = getItemViewType(position);
		if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
			recycleBin.addScrapView(view, position, viewType);
		}
	}

	/**
	 * 获取ViewItem类型总数
	 * 
	 * @return int
	 */
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * 获取目录类型
	 * 
	 * @see PagerAdapter#getItemPosition(Object)
	 * @see PagerAdapter#notifyDataSetChanged()
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * 获取view对象.
	 * 
	 * @param position 当前item位置.
	 * @param convertView view对象,如果为null,要重新创建.
	 * @param container 父容器
	 * 
	 * @return a view corresponding to the data at the specified position
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	/**
	 * 获取目录
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages, which
		// routes them through the recycler.
		return POSITION_NONE;
	}

	/**
	 * Check if this view is associated with this object
	 * 
	 * @param view
	 *            View to check for association with {@code object}
	 * @param object
	 *            Object to check for association with {@code view}
	 * @return Boolean indicating whether the view and object are associated
	 */
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, as returned by instantiateItem.
		return view == object;
	}
}
