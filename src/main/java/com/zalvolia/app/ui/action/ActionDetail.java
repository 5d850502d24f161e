/*
 * Shows one activity's details and lets a logged-in user join it on behalf of one of their teams.
 * onCreate reads the launching intent's extras, then initView binds the views, sets the join
 * image's visibility and starts a background fetch whose Handler fills the text views and stores
 * the result in the shared action field. Tapping the join image checks login and capacity,
 * inflates a popup and fetches the user's teams on another thread; picking a team sets teamId and
 * starts the join request. Each worker thread passes its result to a Handler built on the UI
 * thread, which does all view work.
 */
package com.zalvolia.app.ui.action;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewMyTeamsAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActionDetail extends BaseActivity{
	private ImageView imBack,imgVisit;
	private ImageView imgDetailOrReview;
	private TextView txtTeamTitle,txtActionType,txtLocationCity,txtLocationTitle,txtStartTime,txtEndTime,txtContactTitle;	//活动基本信息
	private TextView txtContactTel,txtContactEmail,txtActivityName,txtJoinPersonForOk,txtContent,txtVoluteemCondions,txtServiceObject,txtServiceTime;		//活动详情
	private TextView txtIsReview,txtJoinTeamForOK; //其他要求
	private AppContext appContext;
	/**
	 * Written by the detail fetch thread and its Handler; the join click and the join request both
	 * read it, so they depend on that fetch having finished.
	 */
	private ActionTest action;
	/**
	 * Set from the team picked in the popup just before joinActionThread runs, and sent with the
	 * join request.
	 */
	private String teamId;
	private int actionId;
	private Handler mHandler;
	/**
	 * Replaced by the resources' metrics in showPopupWindow, and not read before then.
	 */
	private DisplayMetrics dm = new DisplayMetrics();//根据屏幕宽度决定弹窗大小
	private View popupView;
	private ListView list;
	private PopupWindow popupWindow;
	private List<MyTeams> myTeamList;
	/**
	 * Both fall back to "test" in initView when the intent lacks them, so the later
	 * typeCode.equals call never sees null.
	 */
	private String type = null,typeCode = null;
	/**
	 * Read only when type is "A4": 1000 selects the success image, and any other value, including
	 * the default 0, selects the error image.
	 */
	private int auditCode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_detail);
		// Falls back to 361 when the intent carries no "id" extra.
		actionId = this.getIntent().getIntExtra("id",361);
		type = this.getIntent().getStringExtra("type");
		auditCode = this.getIntent().getIntExtra("auditCode", 0);
		initView();
	}
	
	
	private void initView() {
		if (type == null) {
			type = "test";
		}
		typeCode = this.getIntent().getStringExtra("typeCode");
		if (typeCode == null) {
			typeCode = "test";
		}
		imgVisit = (ImageView) findViewById(R.id.action_detail_visit);
		imBack = (ImageView) findViewById(R.id.head_ic_back);
		imgDetailOrReview = (ImageView) findViewById(R.id.action_detail_reivew_title);
		txtTeamTitle = (TextView) findViewById(R.id.txt_team_title);
		txtActionType = (TextView) findViewById(R.id.txt_action_type);
		txtLocationCity = (TextView) findViewById(R.id.txt_action_detail_location_title);
		txtLocationTitle = (TextView) findViewById(R.id.txt_action_detail_location_point);
		txtStartTime = (TextView) findViewById(R.id.txt_action_detail_start_time);
		txtEndTime = (TextView) findViewById(R.id.txt_action_detail_end_time);
		txtContactTitle = (TextView) findViewById(R.id.txt_action_contacts_name);
		txtContactTel = (TextView) findViewById(R.id.txt_action_contacts_tel);
		txtContactEmail = (TextView) findViewById(R.id.txt_action_contacts_email);
		txtActivityName = (TextView) findViewById(R.id.txt_activity_title);
		txtServiceObject = (TextView) findViewById(R.id.txt_service_objects);
		txtServiceTime = (TextView) findViewById(R.id.txt_action_service_time);
		txtIsReview = (TextView) findViewById(R.id.txt_action_if_review);
		txtJoinTeamForOK = (TextView) findViewById(R.id.txt_action_join_team_ok);
		txtJoinPersonForOk = (TextView) findViewById(R.id.txt_action_join_person);
		txtContent = (TextView) findViewById(R.id.txt_action_content);
		txtVoluteemCondions = (TextView) findViewById(R.id.txt_action_voluteem_condions);
		// For "A4" the join image is hidden and the header image shows the audit result instead.
		if ("A4".equals(type)) {
			imgVisit.setVisibility(View.GONE);
			if (auditCode == 1000) {
				imgDetailOrReview.setImageResource(R.drawable.review_success);
			}else {
				imgDetailOrReview.setImageResource(R.drawable.review_error);
			}
		}else {
			imgVisit.setVisibility(View.VISIBLE);
		}
		// This runs after the "A4" check: "myAction" hides the join button, and any other
		// typeCode shows it, except for "A4", which keeps it hidden.
		if (typeCode.equals("myAction".trim()) ) {
			imgVisit.setVisibility(View.GONE);
		}else if (!"A4".equals(type)) {
			imgVisit.setVisibility(View.VISIBLE);
		}
		// Must be set before initData, since the fetch thread calls appContext.getActionById.
		appContext =  (AppContext) getApplication();
		imBack.setOnClickListener(UIHelper.finish(this));
		try {
			initData();
		} catch (AppException e1) {
			e1.printStackTrace();
		}
		
		imgVisit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// A uid of 0 is treated as not logged in, so a login dialog is shown instead
					// of the team list.
					if(appContext.getLoginUid() == 0) {
						UIHelper.showLoginDialog(v.getContext());
					}else {
						// Joining is offered only while the joined count, parsed from a string, is
						// below personlimit: 19 of 20 opens the popup, 20 of 20 shows the full
						// toast. Any exception here, such as a failed parse or an action not
						// loaded yet, ends the tap with nothing shown.
						if (Integer.parseInt(action.getJoinnumbers()) < action.getPersonlimit()) {
							showPopupWindow(v);
						}else {
							UIHelper.ToastMessage(v.getContext(), "此活动人数已满,无法加入");
						}
					}	
				} catch (Exception e) {
				}
			}
		});
		
	}
	
	/**
	 * Prepares the popup view, its list and an empty team list, then hands off to
	 * getMyTeamListThread; the popup itself is shown only once the teams arrive.
	 */
	public void showPopupWindow(View v) throws IOException, AppException {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		popupView = inflater.inflate( R.layout.join_activity_listitem_popup, null, false);
		list = (ListView) popupView.findViewById(R.id.lv_dialog);
		myTeamList = new ArrayList<MyTeams>();
		// Taken now so the Handler can size the popup from the current screen width.
		dm = getResources().getDisplayMetrics();
		getMyTeamListThread();
	}
 
	/**
	 * 加载初始数据
	 * @throws AppException 
	 */
	private void initData() throws AppException {
		getActionDetailById();
	}
	
	/**
	 * 根据actionid获取活动详情
	 */
	private void getActionDetailById() {
		// Created on the UI thread, so handleMessage runs there and may touch the views; a what of
		// 0 leaves the screen unchanged.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					action = (ActionTest) msg.obj;
					txtTeamTitle.setText(action.getOrgname()!=null ? action.getOrgname() : "");
					txtActionType.setText(action.getType()!=null ? action.getType() : "");
					txtLocationCity.setText(action.getArea() != null ? action.getArea() : "");
					txtLocationTitle.setText(action.getAddress() != null ? action.getAddress() : "");
					txtStartTime.setText(action.getStarttime() != null ? action.getStarttime() : "");
					txtEndTime.setText(action.getEndtime() != null ? action.getEndtime() : "");
					txtContactTitle.setText(action.getLinkman() != null ? action.getLinkman() : "");
					txtContactEmail.setText(action.getEmail() != null ? action.getEmail() : "");
					txtContactTel.setText(action.getPhone() != null ? action.getPhone() : "");
					txtActivityName.setText(action.getName() != null ? action.getName() : "");
					txtJoinPersonForOk.setText(action.getInnerprompt() != null ? action.getInnerprompt() : "");
					txtVoluteemCondions.setText(action.getCondition() != null ? action.getCondition() : "");
					txtContent.setText(action.getContent() != null ? action.getContent() : "");
					txtServiceObject.setText(action.getServiceobj() != null ? action.getServiceobj() : "");
					// Service time is built from the activity start and end times plus the week
					// value rather than copied from one field.
					txtServiceTime.setText(StringUtils.getServiceTimeByTimeWithWeek(action.getActstarttime(), action.getActendtime(), action.getWeek()));
					txtJoinTeamForOK.setText(action.getOrgnames() != null ? action.getOrgnames() : "");
					// An isapp of "0" is shown as needing review, and any other value as not
					// needing it.
					if (action.getIsapp().trim().equals("0")) {
						txtIsReview.setText("需要审核");
					}else {
						txtIsReview.setText("不需要审核");
					}
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// On AppException the field keeps its earlier null, which the check below
					// reports as a failure.
					action = appContext.getActionById(actionId, false);
				} catch (AppException e) {
					e.printStackTrace();
				}
				// A missing action or one with id 0 counts as not found and sends what 0.
				if (action != null && action.getId() != 0) {
					msg.what = 1;
					msg.obj = action;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();;
	}
	
	
	private void joinActionThread() {
		// Built on the UI thread, as joinActionThread is called from the popup's item click, so
		// the toasts run there.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					Entity result = (Entity) msg.obj;
					// The server message is shown when a result came back, and the error when
					// the request failed.
					UIHelper.ToastMessage(ActionDetail.this,result.getMessage().toString() );
				}else if (msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(ActionDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				Entity result = null;
				try {
					// An empty isapp is sent as 1; otherwise its string is parsed, so "0" sends 0.
					// The action's joinorgids go along with the chosen teamId.
					result = ApiClient.visitAction(actionId, appContext.getLoginUid(),teamId, "".equals(action.getIsapp()) ? 1 : Integer.parseInt(action.getIsapp()), action.getJoinorgids());
				} catch (AppException e) {
					e.printStackTrace();
					// Kept so the Handler can toast the error; result stays null, so what becomes
					// 0 and obj still holds the exception.
					msg.obj = e;
				}
				if (result != null) {
					msg.what = 1;
					msg.obj = result;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	//获取自己所有团队
		private void getMyTeamListThread() {
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1) {
						// The adapter gets the list fetched by the worker thread, which replaced
						// the empty list from showPopupWindow.
						ListViewMyTeamsAdapter atAdapter = new ListViewMyTeamsAdapter(appContext,myTeamList);
						list.setAdapter(atAdapter);
						// Widths below 800 px get a 400x550 popup and widths from 800 up get 550x800.
						if (dm.widthPixels<800) {
							popupWindow = new PopupWindow(popupView, 400, 550);
						}else {
							popupWindow = new PopupWindow(popupView, 550, 800);
						}
						
						// Focus plus outside touch lets a tap outside the popup dismiss it.
						popupWindow.setFocusable(true);  
						popupWindow.setOutsideTouchable(true);  

						// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景  
						popupWindow.setBackgroundDrawable(new BitmapDrawable());  
						// showAsDropDown(View anchor, int xoff, int yoff) 指定PopupWindow的弹出位置
						WindowManager wm = (WindowManager) ActionDetail.this.getSystemService(Context.WINDOW_SERVICE);
						// Anchored under the join image, offset 90 px right and 30 px down.
						popupWindow.showAsDropDown(imgVisit, 90, 30);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// The popup is dismissed and dropped before joining, so the next
								// tap on the join image builds a new one.
								popupWindow.dismiss();  
								popupWindow = null; 
								// position indexes myTeamList, the same list given to the adapter.
								teamId = myTeamList.get(position).getId();
								joinActionThread();
							}
							
						});
					}else if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(ActionDetail.this);
					}else {
						// Reached when the list is null or empty and no AppException was stored,
						// as after an IOException.
						UIHelper.ToastMessage(ActionDetail.this, "您没有加入任何团队，不能参加活动");
					}
					super.handleMessage(msg);
				}
			};

			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						// If the fetch throws, myTeamList stays the empty list from
						// showPopupWindow. It then fails the size check, and the user sees the
						// AppException, or else the no-team toast.
						myTeamList = appContext.getMyTeamList(appContext.getLoginUid());
					} catch (IOException e) {
						// Only logged, so msg.obj stays unset and the Handler falls through to the
						// no-team toast.
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
					}
					// Only a non-empty list opens the popup; an empty list from the server is
					// handled the same way as a failed fetch.
					if (myTeamList!= null && myTeamList.size() > 0) {
						msg.what = 1;
						msg.obj = myTeamList;
					} else {
						msg.what = 0;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	
	
}
