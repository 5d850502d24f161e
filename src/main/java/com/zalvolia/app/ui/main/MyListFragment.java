/*
 * Builds the personal page: a greeting, avatar and logout row when a user id is stored, and
 * reviewer and admin rows shown or hidden by the login's type. onActivityCreated looks up the
 * views, applies both rules and routes most row clicks to this fragment's onClick, which gates
 * most entries on a stored login and some also on a network connection. The login link starts the
 * Login screen with request code 100. onActivityResult applies both rules again when it returns,
 * so the page updates without being rebuilt. All login state is read from the shared AppContext.
 */
package com.zalvolia.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.CurrentActive;
import com.zalvolia.app.ui.adminaction.AdminActionActivity;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.app.ui.update.MyPlan;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

public class MyListFragment extends Fragment implements View.OnClickListener {

	private LinearLayout myOut, myTeam, myAction, pushSet;
	private LinearLayout myScan, myReview, myPlan, mySetAdmin;
	private RelativeLayout loginLayout, logoutLayout;
	private ImageView imgEditer, imgUserFace;
	private TextView txtuserName, txtLogin;
	private LinearLayout myScore, myQrode, myAdminSign, myAdmin;
	private LinearLayout myFavorite;
	/**
	 * The application object holding the login id and info; clicks read it each time, so their
	 * checks see the latest login.
	 */
	private AppContext appContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; the views are looked up later through the activity, whose hierarchy
		// includes this layout only once the fragment is attached.
		return inflater.inflate(R.layout.fragment_mine_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		// Runs before the first getLoginUid and getLoginInfo reads below.
		appContext.initLoginInfo();
		txtuserName = (TextView) getActivity().findViewById(
				R.id.txt_user_info_username);
		imgUserFace = (ImageView) getActivity().findViewById(
				R.id.user_info_userface);
		loginLayout = (RelativeLayout) getActivity().findViewById(
				R.id.login_layout);
		logoutLayout = (RelativeLayout) getActivity().findViewById(
				R.id.logout_layout);
		myOut = (LinearLayout) getActivity().findViewById(R.id.user_info_out);
		txtLogin = (TextView) getActivity().findViewById(R.id.txt_user_login);
		imgEditer = (ImageView) getActivity().findViewById(
				R.id.user_info_detail_editer);
		myTeam = (LinearLayout) getActivity().findViewById(R.id.user_my_team);
		myAction = (LinearLayout) getActivity().findViewById(
				R.id.user_my_action);
		myScore = (LinearLayout) getActivity().findViewById(R.id.mine_score);
		myQrode = (LinearLayout) getActivity().findViewById(R.id.mine_qrcode);
		pushSet = (LinearLayout) getActivity().findViewById(R.id.set_push_mode);
		myScan = (LinearLayout) getActivity().findViewById(R.id.mine_scan);
		myReview = (LinearLayout) getActivity().findViewById(R.id.mine_review);
		myPlan = (LinearLayout) getActivity().findViewById(R.id.mine_update);
		myAdminSign = (LinearLayout) getActivity().findViewById(
				R.id.mine_admin_sign);
		myAdmin = (LinearLayout) getActivity().findViewById(R.id.mine_admin);
		mySetAdmin = (LinearLayout) getActivity().findViewById(
				R.id.mine_setadmin);
		// A non-zero uid counts as logged in; with zero, the two header blocks keep the visibility
		// the layout gives them.
		if (appContext.getLoginUid() != 0) {
			loginLayout.setVisibility(View.VISIBLE);
			txtuserName.setText("你好,"+appContext.getLoginInfo().getName());
			// String.valueOf turns a null picture path into the text null instead of throwing.
			Log.i("dfd", String.valueOf(appContext.getLoginInfo().getHeadpic()));
			UIHelper.showLoadImage(imgUserFace, appContext.getLoginInfo()
					.getHeadpic(), "加载用户头像异常");
			myOut.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.GONE);
		}

		// This switch runs whether or not a user is logged in. Types 1 and 2 get the same three
		// rows; set-admin is touched only in the default branch, so for types 1 and 2 it keeps the
		// layout's visibility here.
		switch (appContext.getLoginInfo().getType()) {
		case 1:
			myReview = (LinearLayout) getActivity().findViewById(
					R.id.mine_review);
			myReview.setVisibility(View.VISIBLE);
			myScan.setVisibility(View.VISIBLE);
			myAdminSign.setVisibility(View.VISIBLE);
			break;
		case 2:
			myReview = (LinearLayout) getActivity().findViewById(
					R.id.mine_review);
			myReview.setVisibility(View.VISIBLE);
			myScan.setVisibility(View.VISIBLE);
			myAdminSign.setVisibility(View.VISIBLE);
			break;
		default:
			myReview = (LinearLayout) getActivity().findViewById(
					R.id.mine_review);
			myReview.setVisibility(View.GONE);
			myScan.setVisibility(View.GONE);
			myAdminSign.setVisibility(View.GONE);
			mySetAdmin.setVisibility(View.GONE);
			break;
		}

		// These rows share onClick, which tells them apart by view id; myReview is the view found
		// again in the switch, under the same id.
		myTeam.setOnClickListener(this);
		myAction.setOnClickListener(this);
		myScore.setOnClickListener(this);
		myQrode.setOnClickListener(this);
		pushSet.setOnClickListener(this);
		myReview.setOnClickListener(this);
		myScan.setOnClickListener(this);
		myOut.setOnClickListener(this);
		myPlan.setOnClickListener(this);
		myAdminSign.setOnClickListener(this);
		myAdmin.setOnClickListener(this);
		mySetAdmin.setOnClickListener(this);
		// The favorites row is looked up only here, after the switch, and no role hides it.
		myFavorite = (LinearLayout) getActivity().findViewById(R.id.user_info_favorites);
		myFavorite.setOnClickListener(this);

		imgEditer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit icon opens the profile only when a uid is stored, otherwise the login
				// dialog.
				if (appContext.getLoginUid() == 0) {
					UIHelper.showLoginDialog(v.getContext());
				} else
					UIHelper.showUserInfo(getActivity());
			}
		});
		txtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Login.class);
				// Request code 100 is the value onActivityResult tests before refreshing the
				// header and rows.
				startActivityForResult(intent, 100);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// For team, activities, favorites and QR code the network check comes first, so with no
		// connection a toast shows even when logged out; score and push settings check only the
		// login.
		switch (v.getId()) {
		case R.id.user_my_team:// 我的小组
			if (appContext.isNetworkConnected()) {
				if (appContext.getLoginUid() == 0)
					UIHelper.showLoginDialog(v.getContext());
				else {
					// Team, activities and favorites all open the same helper, each with its own
					// code: 1001, 1002 and 1005.
					UIHelper.showVisitedAction(getActivity(), 1001);
				}
			} else {
				UIHelper.ToastMessage(v.getContext(),
						R.string.network_not_connected);
			}
			break;
		case R.id.user_my_action:// 我的活动
			if (appContext.isNetworkConnected()) {
				if (appContext.getLoginUid() == 0)
					UIHelper.showLoginDialog(v.getContext());
				else {
					UIHelper.showVisitedAction(getActivity(), 1002);
				}
			} else {
				UIHelper.ToastMessage(v.getContext(),
						R.string.network_not_connected);
			}
			break;
		case R.id.user_info_favorites:// 我的收藏
			if (appContext.isNetworkConnected()) {
				if (appContext.getLoginUid() == 0)
					UIHelper.showLoginDialog(v.getContext());
				else
					UIHelper.showVisitedAction(getActivity(), 1005);
			} else {
				UIHelper.ToastMessage(v.getContext(),
						R.string.network_not_connected);
			}
			break;
		case R.id.mine_score:// 我的积分
			if (appContext.getLoginUid() == 0) {
				UIHelper.showLoginDialog(v.getContext());
			} else {
				UIHelper.showMyScore(getActivity());
			}
			break;
		case R.id.mine_qrcode:// 我的二维码
			if (appContext.isNetworkConnected()) {
				if (appContext.getLoginUid() == 0)
					UIHelper.showLoginDialog(v.getContext());
				else {
					UIHelper.showMyQRCode(v.getContext());
				}
			} else {
				UIHelper.ToastMessage(v.getContext(),
						R.string.network_not_connected);
			}
			break;
		case R.id.mine_review:// 志愿者审核
			// Review, scan, admin sign, plan, admin and set-admin have no login or network check
			// here; whether the role-driven rows can be tapped depends on what the role switch
			// left visible.
			UIHelper.showReview(getActivity(), 0);
			break;
		case R.id.mine_scan:
			UIHelper.showCurrentActive(getActivity());
			break;
		case R.id.mine_admin_sign:
			// Admin sign and set-admin open the same CurrentActive screen, told apart only by the
			// admin extra: sign or setadmin.
			Intent signIntent = new Intent(getActivity(), CurrentActive.class);
			signIntent.putExtra("admin", "sign");
			startActivity(signIntent);
			break;
		case R.id.mine_update:
			startActivity(new Intent(getActivity(), MyPlan.class));
			break;
		case R.id.mine_admin:
			startActivity(new Intent(getActivity(), AdminActionActivity.class));
			break;
		case R.id.mine_setadmin:
			Intent setAdminintIntent = new Intent(getActivity(),
					CurrentActive.class);
			setAdminintIntent.putExtra("admin", "setadmin");
			startActivity(setAdminintIntent);
			break;
		case R.id.user_info_out:
			// The header switches to the logged-out block at once, without waiting on any result
			// from the helper.
			UIHelper.loginOrLogout(getActivity());
			loginLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.VISIBLE);
			myOut.setVisibility(View.GONE);
			break;
		case R.id.set_push_mode:
			if (appContext.getLoginUid() == 0) {
				UIHelper.showLoginDialog(v.getContext());
			} else {
				UIHelper.showSetPushMode(v.getContext());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either code matching runs the refresh. Example: the user backs out of Login, so
		// requestCode is 100 while resultCode is not; the block still runs, the uid is still 0,
		// the header update is skipped, but the role switch below still applies.
		if (resultCode == 100 || requestCode == 100) {
			if (appContext.getLoginUid() != 0) {
				loginLayout.setVisibility(View.VISIBLE);
				txtuserName.setText("你好,"+appContext.getLoginInfo().getName());
				Log.i("dfd", String.valueOf(appContext.getLoginInfo().getHeadpic()));
				UIHelper.showLoadImage(imgUserFace, appContext.getLoginInfo()
						.getHeadpic(), "加载用户头像异常");
				myOut.setVisibility(View.VISIBLE);
				logoutLayout.setVisibility(View.GONE);
			}

			// This applies the same role rule as onActivityCreated and reuses the views found
			// there; set-admin, which the logged-out start hid, shows again for types 1 and 2.
			switch (appContext.getLoginInfo().getType()) {
			case 1:
				myReview.setVisibility(View.VISIBLE);
				myScan.setVisibility(View.VISIBLE);
				myAdminSign.setVisibility(View.VISIBLE);
				mySetAdmin.setVisibility(View.VISIBLE);
				break;
			case 2:
				myReview.setVisibility(View.VISIBLE);
				myScan.setVisibility(View.VISIBLE);
				myAdminSign.setVisibility(View.VISIBLE);
				mySetAdmin.setVisibility(View.VISIBLE);
				break;
			default:
				myReview.setVisibility(View.GONE);
				myScan.setVisibility(View.GONE);
				myAdminSign.setVisibility(View.GONE);
				mySetAdmin.setVisibility(View.GONE);
				break;
			}
		}
	};
}
