/*
 * Shows one column or category as a lazily loaded, paged list of content items inside a pager. The
 * lifecycle callbacks set the created and visible flags and each calls tryLoad, so the list is
 * built and page 0 requested only once the activity exists and the tab is shown. Reaching the
 * bottom of the list asks for the next page, and tapping an item opens a video, article or
 * crowdfunding detail screen chosen by its type. The loading and loadingMore flags are shared by
 * both requests so only one fetch runs at a time, and scrollOffset sums vertical scrolling so a
 * host can read or reset it.
 */
package com.hm750.www.heima.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.ColumnAdapter2;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.models.ColumnDetailModel;
import com.hm750.www.heima.views.LoadMoreRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnFragment extends Fragment {

	/**
	 * Follows the user-visible hint, which can arrive before the view exists; that is why tryLoad
	 * also checks created.
	 */
	private boolean visible;
	private boolean created;
	private Context context;
	/**
	 * True until initRecycler has run for the current view; onViewCreated sets it back to true for
	 * each new view.
	 */
	private boolean firstLoad = true;

	private RelativeLayout rootView;
	private LoadMoreRecyclerView recyclerView;
	private ColumnAdapter2 adapter;
	private ProgressBar progressBar;

	private int columnId;
	private String title = "";
	/**
	 * loading guards the first-page request and loadingMore the next-page request. Each load
	 * method refuses to start while either is set, and each listener clears only its own flag.
	 */
	private boolean loading, loadingMore;
	/**
	 * page is the last page requested, starting at 0. previousPage keeps the value from before
	 * loadMore advanced it, so a failed request can roll back.
	 */
	private int page, previousPage;
	private boolean isCategory;
	/**
	 * Running sum of dy since the last scrollToTop; scrolls of 120 and then -40 leave 80.
	 */
	private int scrollOffset = 0;

	/**
	 * Chooses sort=new or sort=hot for both requests.
	 */
	private boolean sortByNew = true;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible tries to load; becoming hidden only clears the flag and leaves any list
		// or running request as it is.
		if (getUserVisibleHint()) {
			visible = true;
			tryLoad();
		} else {
			visible = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		created = true;
		tryLoad();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(context, R.layout.tab_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments, columnId stays 0 and isCategory stays false, so the request goes to
		// column 0.
		if (bundle != null) {
			title = bundle.getString("title");
			columnId = bundle.getInt("column_id");
			isCategory = bundle.getBoolean("isCategory");
		}

		// Only these two titles change the sort; any other title keeps the default of newest
		// first.
		if (CommonUtils2.isEqualOrBothEmpty(title, "最新")) {
			sortByNew = true;
		} else if (CommonUtils2.isEqualOrBothEmpty(title, "最热")) {
			sortByNew = false;
		}

		rootView = (RelativeLayout) view.findViewById(R.id.rl_root_view);
		recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.lmrv);
		recyclerView.setBackgroundResource(R.color.color_gray_f4f5f6);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_load);
		// A new view needs its list set up again, as when a pager destroys and recreates it.
		firstLoad = true;
	}

	/**
	 * Loads only once both lifecycle and visibility allow it. The created flag is set in
	 * onActivityCreated, after onViewCreated has found the views, and visible follows the
	 * user-visible hint. The first time both hold for a view, its list is set up and the first page
	 * fetched; later calls do nothing.
	 */
	protected void tryLoad() {
		if (!created || !visible) {
			return;
		}
		if (firstLoad) {
			initRecycler();
			firstLoad = false;
		}
	}

	/**
	 * Needs the views found in onViewCreated and the context from onAttach. The context is cast to
	 * Activity for the adapter, so the host must be an Activity.
	 */
	private void initRecycler() {
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new ColumnAdapter2((Activity) context);
		recyclerView.setAdapter(adapter);

		progressBar.setVisibility(View.GONE);

		recyclerView.setOnScrollAtBottomListener(new LoadMoreRecyclerView.OnScrollAtBottomListener() {
			@Override
			public void onBottomReached() {
				// Passes the field, so every page uses the same category-or-column key as the
				// first page.
				loadMore(isCategory);
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Positive dy means the content moved up, so the total grows as the user scrolls
				// down.
				scrollOffset += dy;
			}
		});

		adapter.setClickListener(new ColumnAdapter2.OnColumnClickListener() {
			@Override
			public void onColumnClick(String type, int id) {
				// Only clicks that isRapidClick(500) does not flag open a screen. Types other than
				// the three listed do nothing.
				if (!CommonUtils2.isRapidClick(500)) {
					if (CommonUtils2.isEqualOrBothEmpty("video", type)) {
						ActivityNavigator.startVideoDetailActivity(context, "homeFragment", id + "", 0);
					} else if (CommonUtils2.isEqualOrBothEmpty("article", type)) {
						ActivityNavigator.startArticleDetailActivity(context, "homeFragment", id + "", 0);
					} else if (CommonUtils2.isEqualOrBothEmpty("funding", type)) {
						ActivityNavigator.startCrowdfundingDetailActivity(context, "homeFragment", id + "", 0);
					}
				}
			}
		});

		loadFirstPage();
	}

	/**
	 * Builds page 0 with sort, the id under a category or column key, and the user id. For
	 * example, category 7 sorted by hot sends page=0, sort=hot, category=7 and userid.
	 */
	private void loadFirstPage() {
		if (loading || loadingMore) {
			return;
		}
		loading = true;
		page = 0;
		Map<String, String> params = new HashMap<>();
		params.put("page", page + "");
		if (sortByNew) {
			params.put("sort", "new");
		} else {
			params.put("sort", "hot");
		}

		if (isCategory) {
			params.put("category", columnId + "");
		} else {
			params.put("column", columnId + "");
		}

		params.put("userid", UserSession.getUserGuid());

		ApiRequests.getColumnDetail("tabfragment", isCategory, params, new Response
				.Listener<ColumnDetailModel>() {
			@Override
			public void onResponse(ColumnDetailModel response) {
				handleResponse(response);
			}

			public void handleResponse(ColumnDetailModel response) {
				loading = false;
				if (response != null) {
					Logger.info("TAG", "获取栏目详情数据:" + response.toString());
					// A ret of 0 marks success; any other ret leaves the adapter unchanged.
					if (0 == response.getRet()) {
						List<ColumnDetailModel.DataBean> data = response.getData();
						String ctTitle;

						if (isCategory) {
							// The header title comes from category_data or column_data according
							// to isCategory and goes to the adapter with the items.
							ctTitle = response.getCategory_data().getTitle();
						} else {
							ctTitle = response.getColumn_data().getTitle();
						}

						// A missing or empty list leaves the adapter as it is.
						if (data != null && data.size() > 0) {
							adapter.updateData(data, ctTitle);
							adapter.setEndReached(false);
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loading = false;
				Logger.error("TAG", "获取栏目详情错误:" + volleyError + "  :" + volleyError.getMessage());
			}
		});
	}

	/**
	 * Advances page before requesting. For example, from page 2 it asks for page 3. On an error or
	 * a non-zero ret, page goes back to 2, so the next bottom reach asks for 3 again.
	 */
	private void loadMore(boolean isCategory) {
		if (loadingMore || loading) {
			return;
		}
		loadingMore = true;
		previousPage = page;
		page += 1;

		Map<String, String> params = new HashMap<>();
		params.put("page", page + "");
		if (sortByNew) {
			params.put("sort", "new");
		} else {
			params.put("sort", "hot");
		}
		params.put(isCategory ? "category" : "column", columnId + "");

		ApiRequests.getColumnDetail("tabfragment", isCategory, params, new Response
				.Listener<ColumnDetailModel>() {
			@Override
			public void onResponse(ColumnDetailModel response) {
				handleResponse(response);
			}

			public void handleResponse(ColumnDetailModel response) {
				loadingMore = false;
				if (response != null) {
					Logger.info("TAG", "获取更多栏目详情数据:" + response.toString());
					if (0 == response.getRet()) {
						List<ColumnDetailModel.DataBean> data = response.getData();
						if (data != null && data.size() > 0) {
							// New items go in at index getItemCount() - 1, one place before the
							// adapter's last position.
							adapter.addItems(adapter.getItemCount() - 1, data);
							adapter.setEndReached(false);
						}
					} else {
						// A non-zero ret rolls page back and tells the adapter the end is reached.
						// A null response only clears loadingMore and keeps the advanced page.
						page = previousPage;
						adapter.addItems(0, null);
						adapter.setEndReached(true);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingMore = false;
				page = previousPage;
				Logger.error("TAG", "获取更多栏目详情错误:" + volleyError + "  :" + volleyError.getMessage());
			}
		});
	}

	/**
	 * The keys written here must match the ones onViewCreated reads.
	 */
	public static ColumnFragment newInstance(String title, int columnId, boolean isCategory) {
		ColumnFragment fragment = new ColumnFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("column_id", columnId);
		bundle.putBoolean("isCategory", isCategory);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void scrollToTop() {
		// Needs the view set up by onViewCreated. The offset is reset along with the jump so
		// getScrollOffset reads 0 at the top.
		recyclerView.scrollToPosition(0);
		scrollOffset = 0;
	}

	public int getScrollOffset() {
		// A running total of scroll deltas, not a value measured from the layout.
		return scrollOffset;
	}

}
