/*
 * Displays comments in a list with avatar, name, time and content, where a reply shows "@name: "
 * before its text. setComments replaces the data with a copy and addComments appends a further
 * batch. getView reuses rows and bindComment fills them, reporting a long press on the avatar to
 * the listener as type "icon".
 */
package com.hm750.www.heima.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm750.www.heima.R;
import com.hm750.www.heima.models.CmmtModel;
import com.hm750.www.heima.util.ImageLoader2;
import com.hm750.www.heima.views.EmojiTextViewWithClick;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never null, and it is the adapter's own list: setComments copies the caller's list, so
     * addComments appends without touching the caller's data.
     */
    private List<CmmtModel.DataBean> comments = new ArrayList<CmmtModel.DataBean>();
    private OnCommentClickListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setComments(List<CmmtModel.DataBean> list) {
        List<CmmtModel.DataBean> listCmntItem = new ArrayList<CmmtModel.DataBean>();
        if (list != null) {
            listCmntItem.addAll(list);
        }
        comments = listCmntItem;
        notifyDataSetChanged();
    }

    public void addComments(List<CmmtModel.DataBean> list) {
        // A null or empty batch leaves the list as it is and triggers no refresh.
        if (list != null && list.size() > 0) {
            comments.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return comments.size();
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
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adp_cmmt, parent, false);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.iv_user_icon);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_user_name);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_user_time);
            holder.contentText = (EmojiTextViewWithClick) convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindComment(position, holder);
        return convertView;
    }

    private void bindComment(final int position, ViewHolder holder) {
        try {
            if (comments == null || comments.size() <= 0) {
                return;
            }
            final CmmtModel.DataBean comment = comments.get(position);
            if (comment != null) {
                String content = comment.getContent();

                // 回复时的名称和id
                String toName = comment.getTarget_username();
                String toNameId = comment.getTarget_userid();
                // A non-empty target name marks a reply: the content view stores the target's name
                // and id and the text gets the prefix, e.g. "@Li: thanks".
                if (!TextUtils.isEmpty(toName)) {
                    holder.contentText.setToName(toName);
                    holder.contentText.setToNameId(toNameId);
                    holder.contentText.setText("@" + toName + ": " + content);
                } else {
                    // The target fields are cleared explicitly because a recycled row would
                    // otherwise keep the previous comment's reply target.
                    holder.contentText.setToName("");
                    holder.contentText.setToNameId("");
                    holder.contentText.setText(content);
                }

                holder.timeText.setText(comment.getCreated());
                holder.nameText.setText(comment.getUsername());
            }
            // getWidth returns 0 until the avatar has been laid out, so the first bind passes
            // width 0.
            ImageLoader2.loadCircleAvatar(context, comment.getHeadimg(),
                    holder.avatarView, holder.avatarView.getWidth());
            // 长按头像
            holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null)
                        listener.onCommentClick("icon", position, comment);
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        private ImageView avatarView;
        private TextView nameText;
        private TextView timeText;
        private EmojiTextViewWithClick contentText;
    }

    /**
     * In this adapter clickType is only ever "icon", for a long press on the avatar.
     */
    public interface OnCommentClickListener {
        void onCommentClick(String clickType, int position, CmmtModel.DataBean item);
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

}
