/*
 * Shows the logged-in user's projects in a pull-to-refresh list, and opens MyAction for a tapped
 * row with that row's id as the planId extra. onCreate binds the views and loads login info into
 * the application context. It then calls QueryPlanList, and the refresh gesture calls it again
 * later. Each call starts a worker thread that fetches the list for the login id and posts a
 * Message to a Handler. Code 1 installs the new list with a fresh adapter, and code 0 shows an
 * error toast. The list field is written only by the handler and read by the click listener, so a
 * click uses the list from the latest successful load.
 */
package com.zalvolia.app.ui.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewPlanAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

import java.util.List;

public class MyPlan extends Activity {

    private ImageView backImageView;//返回箭头
    private TextView textView;// 标题
    private AppContext appContext;

    private ProgressBar bar;
    private List<SearchMessage> list;
    private ListViewPlanAdapter listViewPlanAdapter;
    private PullToRefreshListView pullToRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myplan_layout);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.frame_listview_pointrank);


        textView = (TextView) findViewById(R.id.main_head_title);
        textView.setText("项目管理");

        backImageView = (ImageView) findViewById(R.id.mine_back);
        backImageView.setOnClickListener(UIHelper.finish(this));

        appContext = (AppContext) getApplication();
        // Must run before QueryPlanList, because its worker thread reads the login id from the
        // application context.
        appContext.initLoginInfo();

        bar = (ProgressBar) findViewById(R.id.rank_progress);
        // Stays visible until the first load ends.
        bar.setVisibility(View.VISIBLE);

        QueryPlanList();

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //the first row of the list view is not a data item, so with -1.
                Intent intent = new Intent(MyPlan.this, MyAction.class);
                // For example, tapping position 3 reads list index 2.
                intent.putExtra("planId", list.get(position - 1).getId());
                startActivity(intent);
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                QueryPlanList();
            }
        });
    }

    //网络快返回数据
    private void QueryPlanList() {

        //消息处理
        final Handler handler = new Handler() {
            // The no-argument Handler binds to the looper of the thread that creates it, which is
            // the main thread for both callers, so this body runs there.
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Each success replaces the whole list and adapter, so rows are swapped rather
                    // than appended.
                    list = (List<SearchMessage>) msg.obj;
                    listViewPlanAdapter = new ListViewPlanAdapter(MyPlan.this, list, R.layout.action_listitem);
                    pullToRefreshListView.setAdapter(listViewPlanAdapter);
                    listViewPlanAdapter.notifyDataSetChanged();
                    // Called in both outcomes, since this method also serves the pull gesture and
                    // its refreshing state must end.
                    pullToRefreshListView.onRefreshComplete();
                    bar.setVisibility(View.GONE);
                } else if (msg.what == 0) {
                    // The load failed: the rows shown stay, and the spinners stop.
                    pullToRefreshListView.onRefreshComplete();
                    bar.setVisibility(View.GONE);
                    UIHelper.ToastMessage(MyPlan.this, R.string.load_error);
                } else if (msg.what == -1) {
                    //do nothing
                }
            }
        };

        //子线程
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                // The network call runs off the UI thread, and the result goes to the handler so
                // views and the list field change only on the main thread.
                List<SearchMessage> list = ApiClient.QueryProjectList(String.valueOf(appContext.getLoginInfo().getId()));
                // Only null counts as failure; an empty list still takes code 1 and shows no rows.
                if (list != null) {
                    msg.what = 1;//成功
                    msg.obj = list;
                } else {
                    msg.what = 0;//返回服务器信息为空
                }
                handler.sendMessage(msg);
            }


        }.start();
    }
}
