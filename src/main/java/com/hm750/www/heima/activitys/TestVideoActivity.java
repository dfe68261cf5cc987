/*
 * A test screen that lists 20 rows, each holding a video player. The activity creates the adapter
 * in initView and attaches it to the list. Each row is inflated once and keeps its player in a
 * ViewHolder stored as the view's tag. Every getView call points that player at the same fixed
 * remote video.
 */
package com.hm750.www.heima.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm750.www.heima.R;
import com.hm750.www.heima.views.MNViderPlayer;
import com.hm750.www.heima.views.MyNListView;

public class TestVideoActivity extends BaseNActivity{
    private MyNListView listView;
    private Context context;
    private VideoAdapter adapter;
    @Override
    public void initData() {
        context=this;
    }

    @Override
    public void initView() {
        listView=(MyNListView)findViewById(R.id.mnvlv_test);
        adapter=new VideoAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_test;
    }

    @Override
    public View getLayoutView() {
        return null;
    }

    @Override
    public void loadData() {

    }

    /**
     * Positions also serve as items and ids, so getItem(3) returns the Integer 3 and getItemId(3)
     * returns 3.
     */
    class VideoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public VideoAdapter(Context context) {
            super();
            this.context = context;
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 20;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses the holder from its tag and skips another inflate and lookup.
            // The data source is set again in both branches, because a recycled row view can
            // return for any position.
            if (view==null){
                holder=new ViewHolder();;
                view =inflater.inflate(R.layout.adp_test, viewGroup, false);
                holder.player=(MNViderPlayer)view.findViewById(R.id.mn_videoplayer);
                view.setTag(holder);
            }else {
                holder=(ViewHolder)view.getTag();
            }
            holder.player.setDataSource("http://cdn.videohost.example/video/1488873213333.mp4","");
            return view;
        }
        class ViewHolder {
            private MNViderPlayer player;
        }
    }
}
