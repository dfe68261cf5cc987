/*
 * Shows categories two to a row: list row n holds items 2n and 2n+1 in a left and a right cell.
 * The constructor works out the cell and image sizes from the screen width. getView applies these
 * sizes only when it inflates a row, then bindRow fills both cells and hides the right one when
 * there is no item for it. Taps on either cell go through dispatchItemClick to the listener with
 * the type "item".
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.HotCategoryModel;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.CommonUtils;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类项目的适配器
 */
public class ClassifyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HotCategoryModel.DataBean> items = new ArrayList<HotCategoryModel.DataBean>();
	private OnClassifyClickListener listener;
	private int spacing;// 分割线的宽度，相当于15dp
	private int halfScreenWidth;// 一半屏幕的宽度
	private int imageWidth;
	private int imageHeight;
	private int itemHeight;
	public ClassifyAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Worked example, 1080 px at 3x density: spacing 45, halfScreenWidth 540, imageWidth (1080
		// - 45) / 2 = 517, imageHeight 517 * 3 / 4 = 387, itemHeight 387 + 22 = 409.
		spacing = CommonUtils.dpToPx(context, 15.0F);
		halfScreenWidth = AppConfig.screenWidth / 2;
		// 减去分割线宽度后的一半，就是imageview的宽度
		imageWidth = (AppConfig.screenWidth - spacing) / 2;
		// 缩放为3:4的比例
		imageHeight = imageWidth * 3 / 4;
		//一个item的高度，和分割线一半的高度
		itemHeight = imageHeight + spacing / 2;
	}
	
	public void setItems(List<HotCategoryModel.DataBean> newItems){
		List<HotCategoryModel.DataBean> listDatas = new ArrayList<HotCategoryModel.DataBean>();
		if (newItems != null) {
			listDatas.addAll(newItems);
		}
		this.items = listDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 每行两项，奇数时多一行
		if (items == null) {
			return 0;
		}
		// The count is in rows, not in items, and rounds up, e.g. 5 items give 3 rows and the last
		// row has only a left cell.
		return items.size() % 2 == 0 ? items.size() / 2 : (items.size() / 2 + 1);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adp_classify, parent, false);
			holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_left);
			holder.leftImage = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
			holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			holder.rightImage = (ImageView) convertView.findViewById(R.id.iv_right);
			holder.rightText = (TextView) convertView.findViewById(R.id.tv_right);

			// 设置大小
			CommonUtils2.setLinearSize(holder.leftLayout, halfScreenWidth, itemHeight);
			CommonUtils2.setLinearSize(holder.rightLayout, halfScreenWidth, itemHeight);
			// The sizes are set only when a row is inflated; recycled rows keep them, so bindRow
			// does not resize anything.
			CommonUtils2.setRelativeSize(holder.leftImage, imageWidth, imageHeight);
			CommonUtils2.setRelativeSize(holder.rightImage, imageWidth, imageHeight);
			CommonUtils2.setRelativeSize(holder.leftText, imageWidth, -1);
			CommonUtils2.setRelativeSize(holder.rightText, imageWidth, -1);
			convertView.setTag(holder);
		} else {
			// 直接获得视图和控件
			holder = (ViewHolder) convertView.getTag();
		}

		bindRow(holder, position);

		return convertView;
	}

	public class ViewHolder {
		RelativeLayout leftLayout, rightLayout;
		ImageView leftImage, rightImage;
		TextView leftText, rightText;

	}

	private void bindRow(ViewHolder holder, final int position) {
		try {
			Logger.error("msgmsg", "list"+position+itemHeight+"rlw"+halfScreenWidth+"ivW"+imageWidth);
			if (items == null || items.size() <= 0) {
				Logger.error("msgmsg", "list null");
				return;
			}
			// 左边数据
			final HotCategoryModel.DataBean leftItem = items.get(2 * position);
			if (leftItem != null) {
				//设置名称
				Logger.error("msgmsg", "list"+position+leftItem.getTitle());
				holder.leftText.setText(leftItem.getTitle());
				// getWidth returns 0 until the view has been laid out, so the first bind of a row
				// passes width 0.
				ImageLoader2.loadCenterCropImage(context,leftItem.getImage(),
						holder.leftImage,holder.leftImage.getWidth());

				holder.leftLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchItemClick(v, position, "item", leftItem);
					}
				});
			}
			// 右边数据
			if ((2 * position + 1) <= items.size() - 1) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				final HotCategoryModel.DataBean rightItem = items.get(2 * position + 1);
				if (rightItem != null) {
					holder.rightText.setText(rightItem.getTitle());
					ImageLoader2.loadCenterCropImage(context, rightItem.getImage(), holder.rightImage,holder.rightImage.getWidth());
				}
				// The handler is attached even when rightItem is null, in which case the listener
				// receives a null dataBean.
				holder.rightLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dispatchItemClick(v, position, "item", rightItem);
					}
				});
			} else {
				// INVISIBLE keeps the cell's space in the row, so the left cell stays where it is,
				// and a recycled row stays hidden until a later bind sets it to VISIBLE.
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Does nothing when no listener is registered.
	 */
	public void dispatchItemClick(View view, int position, String clickType, HotCategoryModel.DataBean dataBean) {
		if (listener != null) {
			listener.onClassifyClick(view, position, clickType,dataBean);
		}
	}

	public interface OnClassifyClickListener {
		void onClassifyClick(View view, int position, String clickType, HotCategoryModel.DataBean dataBean);
	}

	public void setOnClassifyClickListener(OnClassifyClickListener listener) {
		this.listener = listener;
	}
}
