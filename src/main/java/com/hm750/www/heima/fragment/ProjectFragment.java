/*
 * Lists the user's crowdfunding projects in a pull-to-refresh list, with one fragment per title.
 * onViewCreated builds the list and adapter and sets the refresh listener. Each refresh calls
 * loadProjects, which maps the title to a type parameter, fetches the current user's projects and
 * hands them to the adapter. Both the success and error paths clear the loading flag and end the
 * refresh, so the list can be pulled again. Tapping an item opens its crowdfunding detail screen.
 */
package com.hm750.www.heima.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.FindListAdapter;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.models.FindItemModel;
import com.hm750.www.heima.views.MyNListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 我的项目
 */

public class ProjectFragment extends Fragment {

    private Context context;
    private MyNListView listView;
    /**
     * Used when no arguments are set; it matches neither known title, so it selects type 2.
     */
    private String title = "Defaut Value";
    private FindListAdapter adapter;
    /**
     * Blocks a second request while one runs; both listeners clear it.
     */
    private boolean loading;

    public static ProjectFragment newInstance(String title) {
        ProjectFragment fragment = new ProjectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mine_project, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is taken here, so it is only set once the view exists; the adapter and the
        // click handler use it.
        context = getActivity();
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        listView = (MyNListView) view.findViewById(R.id.mnlv_project);
        listView.setBackgroundResource(R.color.color_gray_f4f5f6);
        listView.setVerticalScrollBarEnabled(false);
        // The footer is hidden and onLoadMore is empty, so data arrives only through refresh, with
        // no paging.
        listView.hideFooter();
        adapter = new FindListAdapter(context);
        listView.setAdapter(adapter);
        listView.refresh();
        listView.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onRefresh() {
                // Each pull reloads the whole list; no page parameter is sent.
                loadProjects();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter.setOnItemClickListener(new FindListAdapter.OnFindItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if (!CommonUtils2.isRapidClick(500)) {
                    // Clicks flagged by isRapidClick(500) are dropped; "MPF" is passed as the
                    // source tag.
                    ActivityNavigator.startCrowdfundingDetailActivity(context, "MPF", id + "", 0);
                }
            }
        });
    }

    private void loadProjects() {
        try {
            if (!loading) {
                loading = true;
                Map<String, String> params = new HashMap<>();

                // "支持的项目" maps to type 1, "发起的项目" to type 0, and any other title, including the
                // default, to type 2.
                if (CommonUtils2.isEqualOrBothEmpty("支持的项目", title)) {
                    params.put("type", "1");
                } else if (CommonUtils2.isEqualOrBothEmpty("发起的项目", title)) {
                    params.put("type", "0");
                } else {
                    params.put("type", "2");
                }
                params.put("userid", UserSession.getUserGuid());

                // Logs the full parameter map, user id included, at error level.
                Logger.error("msgmsg", "我的项目 map" + params.toString());

                // Appending the title gives each fragment's request its own tag string.
                ApiRequests.getUserFundings("getfundingitems" + title, params, new Response.Listener<FindItemModel>() {
                    @Override
                    public void onResponse(FindItemModel response) {
                        handleResponse(response);
                    }

                    public void handleResponse(FindItemModel response) {
                        loading = false;
                        if (response != null) {
                            Logger.info("TAG", "众筹项目:" + response.toString());
                            if (0 == response.getRet()) {
                                List<FindItemModel.DataBean> data = response.getData();
                                // An empty list clears the items shown; a missing one leaves them
                                // in place.
                                if (data != null) {
                                    adapter.setItems(data);
                                }
                            }
                        }
                        // The refresh is ended whether or not the response was usable, including a
                        // null response or a non-zero ret.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading = false;
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        Logger.error("TAG", "获取众筹项目错误:" + volleyError + " :" + volleyError.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while building or queueing the request are printed and not
            // rethrown.
            e.printStackTrace();
        }
    }
}
