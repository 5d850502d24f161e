/*
 * Hosts a ranking screen whose content area swaps between a personal and a team ranking fragment,
 * chosen by two footer buttons. onCreate sets up the buttons, title, back and search actions, then
 * puts the personal fragment in place. Each fragment is created on first use and kept in a field,
 * so later switches put the same instance back through replace.
 */
package com.zalvolia.app.ui.pointrank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.volunteermobile.R;

/**
 *
 * 服务点排名界面
 *
 */
public class PointsRank extends BaseActivity implements View.OnClickListener{

	private Button personRankButton;
	private Button teamRankButton;
	
	private PointRankPersonalFragment personalFragment;
	private PointRankTeamFragment teamFragment;
	
	private ImageView backImageView;
	private ImageView searchImageView;
	
	private TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_rank_layout);
		initButton();
		initFragment();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initButton() {
		//底部的个人排名和团体排名的按钮句柄
		personRankButton = (Button)findViewById(R.id.main_footbar_personal);
		teamRankButton = (Button)findViewById(R.id.main_footbar_team);
		//默认选中个人排名按钮
		personRankButton.setSelected(true);
		personRankButton.setOnClickListener(this);
		teamRankButton.setOnClickListener(this);
		
		//初始化左上角返回按钮和右上角搜索按钮句柄
		backImageView = (ImageView)findViewById(R.id.ic_team_center_back);
		searchImageView = (ImageView)findViewById(R.id.ic_rank_search);
		//初始化页面标题对应的TextView
		textView = (TextView)findViewById(R.id.main_head_title);
		textView.setText("服务时长");
		//为返回按钮添加监听事件
		backImageView.setOnClickListener(UIHelper.finish(this));
		//为搜索按钮添加监听事件
		searchImageView.setVisibility(View.VISIBLE);
		// The search icon opens PointRankSearch on top of this screen.
		searchImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(PointsRank.this, PointRankSearch.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 *添加个人排名Fragment到界面
	 */
	private void initFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		personalFragment = new PointRankPersonalFragment();
		// replace removes whatever sits in id_content, so the footer switch in onClick can swap
		// fragments in the same container.
		transaction.replace(R.id.id_content, personalFragment);
		transaction.commit();		
	}
	
	public void onClick(View view){
		// The transaction is begun before the switch and committed after it, so a click from any
		// other view commits an empty transaction.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		switch (view.getId()) {
		case R.id.main_footbar_personal:
			// initFragment has already set this field, so this normally reuses that instance.
			if (null == personalFragment) {
				personalFragment = new PointRankPersonalFragment();
			}
			//按钮选中状态转换
			personRankButton.setSelected(true);
			teamRankButton.setSelected(false);
			transaction.replace(R.id.id_content, personalFragment);
			break;
		case R.id.main_footbar_team:
			if (null == teamFragment) {
				teamFragment = new PointRankTeamFragment();
			}
			//按钮选中状态转换
			personRankButton.setSelected(false);
			teamRankButton.setSelected(true);
			transaction.replace(R.id.id_content, teamFragment);
			break;
		default:
			break;
		}
		transaction.commit();
	}
}
