/*
 * Shows the comments for one resource and lets a signed-in user post a new comment or reply to
 * someone. initData reads the resource id, type and flow marker from the launching intent,
 * initView wires the views and the adapter, and loadData starts the list refresh through which
 * comments are fetched. The page counters and the loadingFirst, loadingMore and sending flags are
 * shared by the request callbacks, so only one list request and one post run at a time. A reply is
 * marked by an "@name:" prefix in the input plus a target user id stored on the edit view, and
 * sending strips that prefix. Leaving with back may first reopen the detail screen when the flow
 * marker is "1".
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm750.www.heima.R;
import com.hm750.www.heima.adapter.CommentAdapter;
import com.hm750.www.heima.models.CmmtModel;
import com.hm750.www.heima.models.NetBean;
import com.hm750.www.heima.util.ActivityNavigator;
import com.hm750.www.heima.util.ApiRequests;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.KeyboardUtil;
import com.hm750.www.heima.util.Logger;
import com.hm750.www.heima.util.ToastUtil;
import com.hm750.www.heima.util.UserSession;
import com.hm750.www.heima.views.EmojiEditTextViewWithClick;
import com.hm750.www.heima.views.MyNListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmmtActivity extends BaseNActivity implements View.OnClickListener {
    /**
     * Taken from the "vid" extra and sent as "res_id" with every list and publish request.
     */
    private String resourceId;
    /**
     * Sent as "type" in every request and passed to startDetailByType when leaving.
     */
    private String type;
    private Context context;
    private CommentAdapter adapter;
    /**
     * Zero-based index of the last page requested; loadFirstPage resets it to 0 and loadNextPage
     * increments it before sending.
     */
    private int page = 0;
    /**
     * Holds page's value from before the pending load-more, so a failed request can undo the
     * increment.
     */
    private int lastPage = 0;
    /**
     * Compared with "1" on back key and back icon to decide whether to reopen the detail screen
     * before finishing.
     */
    private String from;
    /**
     * Set before a first-page request and cleared in both of its callbacks; while it or
     * loadingMore is set, new list requests are ignored.
     */
    private boolean loadingFirst;
    private boolean loadingMore;
    /**
     * Updated in onScroll; true only when the list holds more items than are visible, and
     * load-more requests are dropped while it is false.
     */
    private boolean scrollable;
    /**
     * Blocks a second publish until the first one has answered, whether it succeeded or failed.
     */
    private boolean sending;

    private RelativeLayout titleRoot;
    private ImageView backIcon;
    private TextView backText;
    private ImageView nextIcon;
    private TextView nextText;
    private TextView titleText;
    private View bottomDivider;
    private MyNListView commentList;
    private RelativeLayout bottomBar;
    private EmojiEditTextViewWithClick inputEdit;
    private TextView loginText;

    @Override
    public int getLayoutId() {
        return R.layout.act_cmmt;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void initData() {
        // Kept for the adapter, keyboard helper and navigator calls, including those made from the
        // anonymous listeners.
        context = this;
        Intent intent = getIntent();
        resourceId = intent.getStringExtra("vid");
        type = intent.getStringExtra("type");
        // 页面流程
        from = intent.getStringExtra("from");
    }

    @Override
    public void initView() {
        // Title
        titleRoot = (RelativeLayout) findViewById(R.id.rl_title_root);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backText = (TextView) findViewById(R.id.tv_back);
        nextIcon = (ImageView) findViewById(R.id.iv_next);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        // 底部
        bottomDivider = findViewById(R.id.v_btm);
        commentList = (MyNListView) findViewById(R.id.lv_cmmt);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_btm);
        inputEdit = (EmojiEditTextViewWithClick) findViewById(R.id.et_btm);
        inputEdit.setText("");
        loginText = (TextView) findViewById(R.id.tv_login);
        AppConfig.bindViews(backText, null, backIcon, R.drawable.back3, titleText, "", nextText, null, nextIcon, 0);
        backIcon.setOnClickListener(this);
        loginText.setOnClickListener(this);
        // The adapter must exist before bindListeners runs, because bindListeners registers the
        // comment click listener on it.
        adapter = new CommentAdapter(context);
        commentList.setAdapter(adapter);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume, not once in initView, so that coming back from the login screen
        // swaps the login prompt for the input field.
        if (!TextUtils.isEmpty(UserSession.getUserGuid())) {
            loginText.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
        } else {
            loginText.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        adapter.setOnCommentClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(String tag, int position, CmmtModel.DataBean bean) {
                // Taps that isRapidClick(500) flags as too quick are ignored, and a logged-out tap
                // only shows a toast.
                if (!CommonUtils2.isRapidClick(500)) {
                    if (!TextUtils.isEmpty(UserSession.getUserGuid())) {
                        if (bean != null) {
                            String toName = bean.getUsername();
                            String toNameId = bean.getUserid();
                            // Example: tapping a comment by "Tom" fills the field with "@Tom:",
                            // puts the cursor after its 5 characters, and stores Tom's name and id
                            // so the send action treats the message as a reply to him.
                            String inputText = "@" + bean.getUsername() + ":";
                            inputEdit.setToName(toName);
                            inputEdit.setToNameId(toNameId);
                            inputEdit.setText(inputText);
                            inputEdit.setSelection(inputText.length());
                            inputEdit.requestFocus();
                            KeyboardUtil.showSoftInput(context);
                        }
                    } else {
                        ToastUtil.show("");
                    }
                }
            }
        });
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the delete key is handled here; every other key returns false so the field
                // processes it normally.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    String toName = inputEdit.getToName();
                    String text = inputEdit.getText().toString();
                    // When the text is exactly the "@name:" prefix, one delete press clears the
                    // whole prefix and the stored target instead of removing one character;
                    // returning true consumes the key.
                    if (CommonUtils2.isEqualOrBothEmpty(text, "@" + toName + ":")) {
                        inputEdit.setToName("");
                        inputEdit.setToNameId("");
                        inputEdit.setText("");
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        commentList.setOnRefreshListener(new MyNListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                // Load-more is skipped when every item already fits on screen, so a short list
                // does not keep requesting further pages.
                if (scrollable) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                          int visibleItemCount, int totalItemCount) {
                // visibleItemCount equal to totalItemCount means the whole list is on screen and
                // there is nothing to scroll to.
                if (visibleItemCount == totalItemCount) {
                    scrollable = false;
                } else {
                    scrollable = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is handled. The keyboard is hidden first, and a user
                // who is not logged in is sent to the login screen instead of posting.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    KeyboardUtil.hideSoftInput(context, inputEdit);
                    if (!TextUtils.isEmpty(UserSession.getUserGuid())) {
                        String inputText = inputEdit.getText().toString();
                        String cleanText = CommonUtils2.cleanString(inputText);
                        // Text that cleanString reduces to null or empty is rejected with a toast
                        // and nothing is sent.
                        if (cleanText != null && !TextUtils.isEmpty(cleanText)) {
                            String toName = inputEdit.getToName();
                            String toNameId = inputEdit.getToNameId();
                            // Reply path example: stored id set and text "@Tom:hi" sends "hi" with
                            // Tom's id; "@Tom:" alone shows a toast; if the user has edited the
                            // prefix away, the whole text is sent as a plain comment with no
                            // target.
                            if (!TextUtils.isEmpty(toNameId)) {
                                // 回复某人
                                String toNamePre = "@" + toName + ":";
                                if (cleanText.startsWith(toNamePre)) {
                                    String comment = cleanText.substring(toNamePre.length());
                                    if (!TextUtils.isEmpty(comment)) {
                                        sendComment(comment, toNameId);
                                    } else {
                                        ToastUtil.show("回复别人的内容不能为空!");
                                    }
                                } else {
                                    // 不是回复某人
                                    sendComment(cleanText, "");
                                }
                            } else {
                                sendComment(cleanText, "");
                            }
                        } else {
                            ToastUtil.show("输入不能为空!");
                        }
                    } else {
                        ActivityNavigator.startLoginActivity(context, "", 0);
                    }
                    // The send action is consumed even when nothing was posted, so the IME does
                    // not handle it again.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void loadData() {
        // Loading is started through the list's own refresh instead of calling loadFirstPage
        // directly.
        commentList.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back icon: with from equal to "1" the detail screen for type and resourceId
        // is opened, then this screen finishes, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CommonUtils2.isEqualOrBothEmpty(from, "1")) {
                ActivityNavigator.startDetailByType(context, type, resourceId, true, 0);
            }
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                // Same handling as the hardware back key in onKeyDown, so both ways of leaving
                // behave alike.
                if (CommonUtils2.isEqualOrBothEmpty(from, "1")) {
                    ActivityNavigator.startDetailByType(context, type, resourceId, true, 0);
                }
                finishActivity();
                break;
            }
            case R.id.tv_login: {
                // Repeated taps inside the isRapidClick(500) window are ignored, so the login
                // screen is not opened twice.
                if (!CommonUtils2.isRapidClick(500)) {
                    ActivityNavigator.startLoginActivity(context, "", 0);
                }
                break;
            }
        }
    }

    public void finishActivity() {
        this.finish();
    }

    private void sendComment(String content, String targetUserId) {
        // Calls made while a post is still pending are dropped without any feedback.
        if (!sending) {
            sending = true;
            Map<String, String> map = new HashMap<>();
            map.put("type", type);
            map.put("res_id", resourceId);
            map.put("userid", UserSession.getUserGuid());
            map.put("content", content);
            // target_userid is included only for replies; a plain comment carries just type,
            // res_id, userid and content.
            if (!TextUtils.isEmpty(targetUserId)) {
                map.put("target_userid", targetUserId);
            }
            ApiRequests.publishComment("", map, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    NetBean netBean = (NetBean) response;
                    // The flag is cleared before the response is examined, so a null response
                    // still allows later posts.
                    sending = false;
                    if (netBean != null) {
                        // A ret of 0 means the post was accepted: the input is emptied and the
                        // list is reloaded from page 0 so the new comment appears.
                        if (netBean.getRet() == 0) {
                            inputEdit.getText().clear();
                            ToastUtil.show("");
                            page = 0;
                            loadFirstPage();
                        } else {
                            ToastUtil.show("");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sending = false;
                    ToastUtil.show("");
                }
            });
        }
    }

    private void loadFirstPage() {
        // Skipped entirely while either list request is pending; otherwise the list always
        // restarts from page 0.
        if (!loadingMore && !loadingFirst) {
            loadingFirst = true;
            page = 0;
            Map<String, String> mapF = new HashMap<>();
            mapF.put("type", type);
            mapF.put("res_id", resourceId);
            mapF.put("page", page + "");
            Log.i("", "mapFirst" + mapF.toString());
            ApiRequests.getComments("findlist", mapF, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    CmmtModel model = (CmmtModel) response;
                    loadingFirst = false;
                    if (model != null) {
                        Logger.info("", "加载评论的数据:" + model.toString());
                        // A non-zero ret or an empty data list replaces the adapter's comments
                        // with null, clearing old entries, while a null model leaves the list
                        // unchanged.
                        if (model.getRet() == 0) {
                            List<CmmtModel.DataBean> data = model.getData();
                            if (data != null && data.size() > 0) {
                                if (adapter != null) {
                                    adapter.setComments(data);
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.setComments(null);
                                }
                            }
                        } else {
                            if (adapter != null) {
                                adapter.setComments(null);
                            }
                        }
                    } else {
                        Logger.error("", "获取加载评论的数据存在问题，待查:");
                    }
                    // The refresh indicator is completed in both the success and the error
                    // callback.
                    if (commentList != null) {
                        commentList.onRefreshComplete();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingFirst = false;
                    Logger.error("", "");
                    if (error != null) {
                        Logger.error("", "" + error.getMessage(), error);
                    }
                    if (commentList != null) {
                        commentList.onRefreshComplete();
                    }
                }
            });
        }
    }

    private void loadNextPage() {
        if (!loadingFirst && !loadingMore) {
            loadingMore = true;
            // Example: with page at 2, lastPage becomes 2 and page 3 is requested; if that fails,
            // page returns to 2 so the next load-more asks for page 3 again.
            lastPage = page;
            page++;
            Map<String, String> mapN = new HashMap<>();
            mapN.put("type", type);
            mapN.put("res_id", resourceId);
            mapN.put("page", page + "");
            Log.i("", "mapMore" + mapN.toString());
            ApiRequests.getComments("findlistmore", mapN, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    CmmtModel model = (CmmtModel) response;
                    loadingMore = false;
                    if (model != null) {
                        Logger.info("", "发现列表的数据:" + model.toString());
                        if (model.getRet() == 0) {
                            List<CmmtModel.DataBean> data = model.getData();
                            // New comments are appended, not replacing the list; an empty
                            // successful page appends nothing but leaves page advanced.
                            if (data != null && data.size() > 0) {
                                if (adapter != null) {
                                    adapter.addComments(data);
                                }
                            }
                        } else {
                            // 当前的页未发生变化，请求失败的也不用根据page来计算出当前的页
                            page = lastPage;
                            ToastUtil.show("");
                        }
                    } else {
                        Logger.error("", "获取加载评论的数据存在问题，待查:");
                    }
                    // Load-more completion is signalled in both callbacks, whatever the outcome of
                    // the request.
                    if (commentList != null) {
                        commentList.onLoadComplete();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingMore = false;
                    page = lastPage;// 请求失败，不计算本次的page
                    Logger.error("", "");
                    if (error != null) {
                        Logger.error("", "" + error.getMessage(), error);
                    }
                    if (commentList != null) {
                        commentList.onLoadComplete();
                    }
                }
            });
        }
    }
}
