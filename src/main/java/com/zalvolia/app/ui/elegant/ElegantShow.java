/*
 * Runs a screen with four footer tabs that share one content area, id_content. Each tab swaps its
 * own fragment into that area with a transaction replace. Two of the fragments list news items and
 * two list top-ranked users or teams. The fragment for a tab is created on its first press and
 * then kept in a field, so pressing the tab again re-adds the same instance. The footer buttons'
 * selected states are set by hand so that exactly one matches the fragment being shown.
 */
package com.zalvolia.app.ui.elegant;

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

public class ElegantShow extends BaseActivity implements View.OnClickListener{
	private Button elPersonButton;
	private Button elTeamButton;
	/**
	 * The person fragment is set by initFragment at startup. The other three fields stay null
	 * until their tab is first pressed in onClick.
	 */
	private ElegantPersonFragment elegantPersonFragment;
	private ElegantTeamFragment elegantTeamFragment;

	private Button topPersonButton;
	private Button topTeamButton;
	private TopPersonFragment topPersonFragment;
	private TopTeamFragment topTeamFragment;
	
    private ImageView imBack;
    private TextView txttitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initButton and initFragment, because both look up views
		// and the id_content container by id.
		setContentView(R.layout.elegant_show_layout);

		initButton();
		initFragment();
		
		imBack = (ImageView) findViewById(R.id.mine_back);
		imBack.setOnClickListener(UIHelper.finish(this));
		
		txttitle = (TextView)findViewById(R.id.main_head_title);
		txttitle.setText("风采展示");
	}
	
	public void initButton(){
		elPersonButton = (Button)findViewById(R.id.footbar_person_elegant);
		elTeamButton = (Button)findViewById(R.id.footbar_team_elegant);
		topPersonButton = (Button)findViewById(R.id.footbar_top_person);
		topTeamButton = (Button)findViewById(R.id.footbar_top_team);
		
		// The person tab starts selected to match initFragment, which puts the person fragment
		// into id_content.
		elPersonButton.setSelected(true);
		elPersonButton.setOnClickListener(this);
		elTeamButton.setOnClickListener(this);
		topPersonButton.setOnClickListener(this);
		topTeamButton.setOnClickListener(this);
	}
	
	/**
	 * Creates a new person fragment on each call and stores it, so a later press on the person tab
	 * reuses this instance.
	 */
	public void initFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		elegantPersonFragment = new ElegantPersonFragment();
		transaction.replace(R.id.id_content, elegantPersonFragment); 
		transaction.commit(); 
	}
	
	@Override
	public void onClick(View v) {
		// One transaction is opened per click and committed at the end. A view id that matches no
		// case commits an empty transaction.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.footbar_person_elegant:
			if (elegantPersonFragment == null) {
				elegantPersonFragment = new ElegantPersonFragment();
			}
			topPersonButton.setSelected(false);
			topTeamButton.setSelected(false);
			elPersonButton.setSelected(true);
			elTeamButton.setSelected(false);
		    // replace removes whatever fragment is in id_content. Re-adding a cached fragment
		    // rebuilds its view, so its onActivityCreated runs again and starts a fresh load.
		    transaction.replace(R.id.id_content, elegantPersonFragment); 
			break;
		case R.id.footbar_team_elegant:
			if (elegantTeamFragment == null) {
				elegantTeamFragment = new ElegantTeamFragment();
			}
			topPersonButton.setSelected(false);
			topTeamButton.setSelected(false);
			elPersonButton.setSelected(false);
			elTeamButton.setSelected(true);
		    transaction.replace(R.id.id_content, elegantTeamFragment); 
			break;
		case R.id.footbar_top_person:
			if (topPersonFragment == null) {
				topPersonFragment = new TopPersonFragment();
			}
			topPersonButton.setSelected(true);
			topTeamButton.setSelected(false);
			elPersonButton.setSelected(false);
			elTeamButton.setSelected(false);
		    transaction.replace(R.id.id_content, topPersonFragment); 
			break;
		case R.id.footbar_top_team:
			if (topTeamFragment == null) {
				topTeamFragment = new TopTeamFragment();
			}
			topPersonButton.setSelected(false);
			topTeamButton.setSelected(true);
			elPersonButton.setSelected(false);
			elTeamButton.setSelected(false);
		    transaction.replace(R.id.id_content, topTeamFragment); 
			break;
		}
		transaction.commit();
	}

}
