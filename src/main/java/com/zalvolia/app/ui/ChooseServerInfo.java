/*
 * Lists service types in a pull-to-refresh list with a checkbox per row. On Next, it passes the
 * ticked type ids, comma-joined, with the user id from the launching intent to
 * UIHelper.showTeamInfo. A background thread fetches a page and posts a Message to the Handler
 * built by getLvHandler: what holds the row count or -1, and arg1 holds the action (1 first load,
 * 2 refresh, 3 next page). handleLvData then replaces or extends lvserverInfoData, the same list
 * the adapter reads. The list view's tag holds load state: 1 idle, 2 loading, 3 all loaded, 4
 * empty.
 */
package com.zalvolia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.app.bean.ActionType;
import com.zalvolia.app.bean.ActionTypeList;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseServerInfo extends BaseActivity {

	private ImageView imBack;
	private ImageView imNext;
	private AppContext appContext; // 全局管理类
	private ListViewServerInfoForInAdapter lvserverInfoAdapter; // listview 适配器
	private List<ActionType> lvserverInfoData = new ArrayList<ActionType>(); // listview
																				// 数据

	private View lvserverInfo_footer;
	private TextView lvservertInfo_foot_more;
	private ProgressBar lvServerInfo_foot_progress;
	private PullToRefreshListView lvServerInfo;
	private Handler lvServerInfoHandler;
	/**
	 * Running count of loaded rows: set to the fetched count on a load or refresh, increased by it
	 * on each appended page, and divided by 20 to pick the next page.
	 */
	private int lvServerInfoSumData;
	/**
	 * A worker's result is posted only while this still equals the catalog its load was started
	 * with.
	 */
	private int curServerInfoCatalog = 1;
	private CheckBox chkIsAgreeOrNO;

	private View chooseServerInfoListLayout;
	/**
	 * Row position to type id for each ticked row; Next looks the ids up here.
	 */
	private Map<Integer, Integer> strCheckedList = new HashMap<Integer, Integer>(); // 复选框TAG值
	/**
	 * Row position to type id, filled each time a row is drawn so that row's checkbox listener can
	 * find its id.
	 */
	private Map<Integer, Integer> aTypeIdList = new HashMap<Integer, Integer>(); // TypeId值
	/**
	 * Row position to itself for each ticked row; Next iterates these entries, so their order sets
	 * the order of ids in the joined string.
	 */
	private Map<Integer, Integer> aTypeIndexList = new HashMap<Integer, Integer>(); // TypeId下标
	private TextView txtHeadTitle;
	private int userId;// 用户id
	/**
	 * Comma-joined ids built on Next; it is reset to empty first so repeated taps do not append to
	 * the previous result.
	 */
	private String strServer = "";// 信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chooserverinfo);
		appContext = (AppContext) getApplication();
		// Defaults to 0 when the intent has no "id" extra.
		userId = this.getIntent().getIntExtra("id", 0);
		initView();
		initFrameListView(); // 初始化listview控件

	}

	private void initView() {

		imBack = (ImageView) findViewById(R.id.ic_choose_serverinfo_back);
		imNext = (ImageView) findViewById(R.id.ic_chooseserinfo_next);
		// Returns to MainActivity with LOGIN and the logged-in user's type and name, the same
		// extras the back key sends in onKeyDown.
		imBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChooseServerInfo.this, MainActivity.class);
				i.putExtra("LOGIN", true);
				i.putExtra("roleType", appContext.getLoginInfo().getType());
				i.putExtra("userName", appContext.getLoginInfo().getName());
				startActivity(i);
			}
		});

		imNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strServer = "";
				// 逐条读取 Map，将选中的类型Id用逗号拼接
				// 使用Map.entrySet方法
				Set<?> set = aTypeIndexList.entrySet();
				Iterator<?> i = set.iterator();
				int listCount = 0;
				while (i.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<Integer, Integer> me = (Map.Entry<Integer, Integer>) i
							.next();
					// The first entry is added bare and each later one after a comma, so ticked
					// rows 0 and 3 with ids 5 and 9 give "5,9", in HashMap iteration order. With
					// nothing ticked the string stays empty.
					if (listCount == 0) {
						strServer = strServer
								+ strCheckedList.get(me.getValue());
					} else {
						strServer = strServer
								+ "," + strCheckedList.get(me.getValue());
					}
					listCount++;
				}
				Log.i("************************", strServer);
				// The joined ids may be empty here; the toast is shown after the team screen is
				// requested.
				UIHelper.showTeamInfo(ChooseServerInfo.this, userId,strServer,"true");
				showCustomToast();
			}
		});
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of back is handled, and returning true stops the default back action;
		// other keys go to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent i=new Intent(this,MainActivity.class);
				i.putExtra("LOGIN", true);
				i.putExtra("roleType", appContext.getLoginInfo().getType());
				i.putExtra("userName", appContext.getLoginInfo().getName());
				startActivity(i);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a short, vertically centred toast built from a custom layout with fixed white text.
	 */
	private void showCustomToast() {
		// 得到加载view
		LayoutInflater layoutInflater = getLayoutInflater();
		View layout = layoutInflater.inflate(R.layout.custome_toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		// 具体实现
		TextView tv = (TextView) layout.findViewById(R.id.tvForToast);
		tv.setText(" 苏州志愿者为您精心推荐以下团队！");
		tv.setTextColor(Color.WHITE);

		// 使用Toast显示自定义View
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); // 设置Toast居中显示
		toast.setView(layout);
		toast.show();

	}

	/**
	 * 初始化FrameListView控件
	 */
	private void initFrameListView() {
		// The adapter, list and footer views must exist before initFrameListViewData builds the
		// handler from them and starts the first load.
		initUserListView();
		initFrameListViewData();
	}

	/**
	 * 初始化服务类型列表
	 */
	private void initUserListView() {
		// 查询数据Adapter
		lvserverInfoAdapter = new ListViewServerInfoForInAdapter(this,
				lvserverInfoData, R.layout.chooseserinfo_list_item);
		chooseServerInfoListLayout = getLayoutInflater().inflate(
				R.layout.chooseserinfo_list_item, null);
		chkIsAgreeOrNO = (CheckBox) chooseServerInfoListLayout
				.findViewById(R.id.rdoprojecttype);
		// 获得底部ListView
		lvserverInfo_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvservertInfo_foot_more = (TextView) lvserverInfo_footer
				.findViewById(R.id.listview_foot_more);
		lvServerInfo_foot_progress = (ProgressBar) lvserverInfo_footer
				.findViewById(R.id.listview_foot_progress);
		lvServerInfo = (PullToRefreshListView) findViewById(R.id.frame_listview_serverinfo);
		lvServerInfo.addFooterView(lvserverInfo_footer);// 添加底部视图 必须在setAdapter前
		// The adapter keeps lvserverInfoData itself, so handleLvData's changes to that list appear
		// after notifyDataSetChanged.
		lvServerInfo.setAdapter(lvserverInfoAdapter);
		lvServerInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer row return at once.
				if (position == 0 || view == lvserverInfo_footer) {
					return;
				} else {
					Team User = null;

					if (view instanceof TextView) {
						User = (Team) view.getTag();
					} else {
						TextView tv = (TextView) view
								.findViewById(R.id.news_listitem_title);
						User = (Team) tv.getTag();
					}
				}
			}
		});
		lvServerInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps tracking its own scroll state.
				lvServerInfo.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvserverInfoData.isEmpty()) {
					return;
				}
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The end counts as reached when the footer is the last visible row; any exception
				// while finding it leaves scrollEnd false.
				try {
					if (view.getPositionForView(lvserverInfo_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(lvServerInfo.getTag());
				// Loads more only when idle (tag 1). Setting tag 2 before the load stops further
				// scroll events from starting another load until the handler changes the tag.
				if (scrollEnd && lvDataState == 1) {
					lvServerInfo.setTag(2);
					lvservertInfo_foot_more.setText(R.string.load_ing);
					// 计算加载第几页？
					int pageIndex = lvServerInfoSumData / 20;
					loadlvUserData(curServerInfoCatalog, pageIndex,
							lvServerInfoHandler,
							3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvServerInfo.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvServerInfo
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// A refresh asks for page 0 with action 2, which replaces the list and
						// reports how many ids are new.
						loadlvUserData(curServerInfoCatalog, 0,
								lvServerInfoHandler,
								2);
					}
				});
	}

	/**
	 * 线程加载服务类型信息
	 */
	private void loadlvUserData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {

		// Runs the fetch off the UI thread. The Handler was created on the UI thread during
		// onCreate, so the result is applied there.
		new Thread() {
			public void run() {
				Message msg = new Message();
				if (action == 2) {
				} else if (action == 3) {

				}
				try {
					// Only pageIndex varies in the request; catalog only decides whether the
					// result is posted.
					ActionTypeList actionTypeList = appContext
							.getServerInfoList(pageIndex, 0, false);
					// what carries the fetched list's page size, which the handler compares with
					// 30 and handleLvData adds to the row count.
					msg.what = actionTypeList.getPageSize();
					msg.obj = actionTypeList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.data(e); // 交给handler按数据错误提示
				}
				msg.arg1 = action; // 通知 handler当前 加载状态
				msg.arg2 = 1; // 通知 handler > listview 加载 的哪一个列表
				// A result is dropped if the current catalog changed during the fetch, so the
				// handler never sees it.
				if (curServerInfoCatalog == catalog) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * listview 的handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// A what below pageSize marks the list fully loaded (tag 3), and a what equal to it marks
		// the list idle for more (tag 1). A value above pageSize changes neither the tag nor the
		// footer text. For example, 12 rows with pageSize 30 set tag 3, so scrolling loads no
		// more.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					// 处理listview数据
					Notice notice = handleLvData(msg.what, msg.obj, msg.arg2,
							msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(3); // 数据已全部加载，表示到底了
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1); // 表示空闲
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);

					}

				} else if (msg.what == -1) {
					// 有问题
					lv.setTag(1);
					// After an error the tag is back at idle so a later scroll can retry, and the
					// AppException shows its own toast.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(ChooseServerInfo.this);
				}
				// Checked after every branch, so an empty adapter always ends at tag 4 with the
				// empty text.
				if (adapter.getCount() == 0) {
					lv.setTag(4); // 数据为空
					more.setText(R.string.load_empty);
				}
				// Progress is hidden for every outcome. A refresh (arg1 2) also ends the pull
				// animation with a time stamp and scrolls to the top, while arg1 4 does so without
				// the stamp.
				progress.setVisibility(View.GONE);
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}

			}
		};
	}

	/**
	 * 处理服务类型数据
	 * 
	 * @param what
	 * @param obj
	 * @param objtype
	 * @return
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;

		// Actions 1, 2 and 4 replace the list and set the row count to what; action 3 appends and
		// adds what to the count. Only objtype 1 is handled; any other value leaves the data
		// untouched and returns null.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:

			int newdata = 0;
			switch (objtype) {
			case 1:

				ActionTypeList nlist = (ActionTypeList) obj;
				notice = nlist.getNotice();
				lvServerInfoSumData = what;

				if (actiontype == 2) {

					// On refresh, counts fetched ids not already listed, before the list is
					// replaced: current ids 1,2,3 and fetched 2,3,4,5 give 2 new. With an empty
					// list, newdata is set to what.
					if (lvserverInfoData.size() > 0) {

						for (ActionType actionType1 : nlist.getActionTypelist()) {
							boolean b = false;
							for (ActionType actionType2 : lvserverInfoData) {
								if (actionType1.getId() == actionType2.getId()) {
									b = true;
									break;
								}
							}

							if (!b)
								newdata++;
						}
					} else {
						newdata = what; // 第一次加载数据
					}
				}

				// The whole list is replaced, not merged.
				lvserverInfoData.clear();
				lvserverInfoData.addAll(nlist.getActionTypelist());
				break;
			}
			
			
			if (actiontype == 2) { // 刷新才有
				// 提示新动态

				if (newdata > 0) {
					// The count toast follows the app sound setting; the no-news toast is silent.
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				ActionTypeList list = (ActionTypeList) obj;
				notice = list.getNotice();
				// what is added even when some fetched rows are skipped below as duplicates, so
				// the count can exceed the list size.
				lvServerInfoSumData += what;
				// Appends only rows whose id is not yet listed: ids 1,2 plus a page of 2,3 gives
				// 1,2,3.
				if (lvserverInfoData.size() > 0) {
					for (ActionType user1 : list.getActionTypelist()) {
						boolean b = false;
						for (ActionType user2 : lvserverInfoData) {
							if (user1.getId() == user2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvserverInfoData.add(user1);
					}
				} else {
					lvserverInfoData.addAll(list.getActionTypelist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * 初始化listview 一开始没数据 主动请求数据
	 */
	private void initFrameListViewData() {
		// pageSize 30 is the row count that means another page may exist.
		lvServerInfoHandler = this.getLvHandler(lvServerInfo,
				lvserverInfoAdapter, lvservertInfo_foot_more,
				lvServerInfo_foot_progress, 30);

		// The list is always empty after clear, so the first load (page 1, action 1) always
		// starts.
		lvserverInfoData.clear(); // 先清除原有数据
		if (lvserverInfoData.isEmpty()) {
			loadlvUserData(curServerInfoCatalog, 1, lvServerInfoHandler,
					1);
		}
	}

	/**
	 * Listview 填充单元适配器,采用内部类定义
	 */
	class ListViewServerInfoForInAdapter extends BaseAdapter {
		private Context context;
		private List<ActionType> listItems;// 数据集合
		private LayoutInflater listContainer; // 视图容器
		private int itemViewResource;// 自定义项视图源
		/**
		 * Keeps one row view per position for the adapter's life; convertView is never reused, so
		 * each checkbox stays with its own row.
		 */
		private Map<Integer, View> viewMap = new HashMap<Integer, View>(); // 对list中的index和itemview进行缓存
		/**
		 * aType and listItemView are scratch fields overwritten on each getView call.
		 */
		ActionType aType;
		// 子项类
		ListItemView listItemView; // 自定义控件集合
		// 图像Resource ID
		private int[] images = { R.drawable.server_list_icon_1,
				R.drawable.server_list_icon_2, R.drawable.server_list_icon_3,
				R.drawable.server_list_icon_4, R.drawable.server_list_icon_5,
				R.drawable.server_list_icon_6, R.drawable.server_list_icon_7,
				R.drawable.server_list_icon_8, R.drawable.server_list_icon_9,
				R.drawable.server_list_icon_10, R.drawable.server_list_icon_11,
				R.drawable.server_list_icon_12, R.drawable.server_list_icon_13,
				R.drawable.server_list_icon_14, R.drawable.server_list_icon_15,
				R.drawable.server_list_icon_16, R.drawable.server_list_icon_17,
				R.drawable.server_list_icon_18, R.drawable.server_list_icon_19,
				R.drawable.server_list_icon_20, R.drawable.server_list_icon_21,
				R.drawable.server_list_icon_22, R.drawable.server_list_icon_23,
				R.drawable.server_list_icon_24, R.drawable.server_list_icon_25,
				R.drawable.server_list_icon_26, R.drawable.server_list_icon_27 };

		public ListViewServerInfoForInAdapter(Context context,
				List<ActionType> data, int resource) {

			this.context = context;

			this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.itemViewResource = resource;
			// Keeps the caller's list itself, so the activity's changes appear here.
			this.listItems = data;

		}

		@Override
		public int getCount() {

			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		// 得到Item代码

		public View getView(final int position, View convertView, ViewGroup parent) {

			listItemView = null;
			View itemView;
			// A row view is inflated only the first time its position is drawn; later calls reuse
			// the cached view and its ListItemView tag.
			if (viewMap.get(position) == null) {

				// 获取list_item布局文件的视图
				itemView = listContainer.inflate(this.itemViewResource, null);

				// 获取控件对象
				listItemView = new ListItemView();

				listItemView.title = (TextView) itemView
						.findViewById(R.id.txt_choose_type_title);// 标题
				listItemView.icon = (ImageView) itemView
						.findViewById(R.id.choose_dilog_type_icon);// 图标
				listItemView.chkStatus = (CheckBox) itemView
						.findViewById(R.id.rdoprojecttype);// 选择 CheckBox

				viewMap.put(position, itemView);
				// 设置控件集到itemView
				itemView.setTag(listItemView);
			} else {
				itemView = viewMap.get(position);
				listItemView = (ListItemView) itemView.getTag();
			}

			aType = listItems.get(position);
			// Records the id for this position on every draw, so the checkbox listener can read
			// it.
			aTypeIdList.put(position, aType.getId());
			listItemView.title.setText((aType.getText() != null ? aType
					.getText() : ""));

			// Position indexes images directly, so icons exist only for the first 27 rows.
			listItemView.icon.setImageResource(images[position]);
			// The listener is replaced on each draw and toggles by whether the row's type id is
			// already among the ticked values. Ticking row 2 with id 7 stores 2→7 in
			// strCheckedList and 2→2 in aTypeIndexList; unticking removes both.
			listItemView.chkStatus
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int typeId = aTypeIdList.get(position);
							if (strCheckedList.containsValue(aTypeIdList
									.get(position))) {
								strCheckedList.remove(position);
								aTypeIndexList.remove(position);
							} else {
								strCheckedList.put(position,
										aTypeIdList.get(position));
								aTypeIndexList.put(position,
										position);
							}
						}
					});

			return itemView;
		}

		class ListItemView { // 自定义控件集合
			public ImageView icon;
			public TextView title;
			private CheckBox chkStatus;
		}
	}

}
