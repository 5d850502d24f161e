/*
 * Main screen with three tabs in one layout: a home list of entry screens, a mine fragment and a
 * settings fragment. Footer buttons switch tabs by showing one container and hiding the others,
 * and each home row opens the screen registered for it. On first creation it starts the push
 * service when logged in and runs a silent update check. Intents that reach it again, such as from
 * UIHelper.showHome, go through showTab, which reloads login info when asked and returns to home.
 */
package com.zalvolia.app.ui.main;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvolia.app.common.UpdateManager;
import com.zalvolia.app.service.ServerPushService;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.elegant.ElegantShow;
import com.zalvolia.app.ui.pointrank.PersonalServerTimeActivity;
import com.zalvolia.app.ui.pointrank.PointsRank;
import com.zalvolia.app.ui.team.TeamCenter;
import com.zalvolia.app.ui.team.TeamRecruit;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

/**
 * 主界面：底部按钮切换首页、我的、设置三个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** 首页的入口：名称和界面 */
	private final List<String> entryNames = new ArrayList<String>();
	/**
	 * Kept parallel to entryNames by entry, so one list position indexes both.
	 */
	private final List<Class<? extends Activity>> entries = new ArrayList<Class<? extends Activity>>();

	private View[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Array order fixes the tab indices 0, 1 and 2 used by switchTab and onClick.
		tabs = new View[] { findViewById(R.id.fragment_main), findViewById(R.id.fragment_mine),
				findViewById(R.id.fragment_setting) };
		findViewById(R.id.main_footbar_main).setOnClickListener(this);
		findViewById(R.id.main_footbar_mine).setOnClickListener(this);
		// Fragments are added to their containers only here; the tab buttons just toggle
		// visibility, so tab contents keep their state.
		findViewById(R.id.main_footbar_setting).setOnClickListener(this);
		// 设置标签
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_setting, new SettingFragment()).commit();
		// 我的标签
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_mine, new MyListFragment()).commit();

		// 首页入口：没有其他界面打开的界面
		entry("活动审核", com.zalvolia.app.ui.review.ReviewAction.class);
		entry("活动中心", com.zalvolia.app.ui.action.ActionList.class);
		entry("我要招聘", com.zalvolia.app.ui.Recruit.class);
		entry("团队中心", TeamCenter.class);
		entry("团队招募", TeamRecruit.class);
		entry("风采展示", ElegantShow.class);
		entry("服务时长", PointsRank.class);
		entry("我的服务时长", PersonalServerTimeActivity.class);
		entry("搜索", com.zalvolia.app.ui.Search.class);

		ListView home = (ListView) findViewById(android.R.id.list);
		home.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entryNames));
		home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MainActivity.this, entries.get(position)));
			}
		});
		showTab(getIntent());
		// savedInstanceState is null only on a fresh start, so a recreation after rotation does
		// not start the service or check again.
		if (savedInstanceState == null && ((AppContext) getApplication()).isLogin())
			startService(new Intent(this, ServerPushService.class)); // 已登录时接收推送消息
		if (savedInstanceState == null && ((AppContext) getApplication()).isCheckUp())
			UpdateManager.getUpdateManager().checkAppUpdate(this, false); // 启动时检查版本更新
	}

	private void entry(String name, Class<? extends Activity> screen) {
		entryNames.add(name);
		entries.add(screen);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest extras.
		setIntent(intent);
		showTab(intent);
	}

	/**
	 * 从其他界面带着登录信息（LOGIN、roleType、userName）回到主界面时，读取登录信息并显示首页
	 */
	private void showTab(Intent intent) {
		if (intent.getBooleanExtra("LOGIN", false))
			((AppContext) getApplication()).initLoginInfo();
		switchTab(0);
	}

	private void switchTab(int index) {
		// Example: index 1 shows fragment_mine and hides the home and settings containers.
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_footbar_main:
			switchTab(0);
			break;
		case R.id.main_footbar_mine:
			switchTab(1);
			break;
		case R.id.main_footbar_setting:
			switchTab(2);
			break;
		}
	}
}
