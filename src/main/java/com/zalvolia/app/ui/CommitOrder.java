/*
 * Lets the user order a product with points. It reads the product id, unit price and type from the
 * launching intent, shows the product name, and checks the form and the user's balance when submit
 * is tapped. The checks run in a fixed order, and the first one that fails shows a toast and
 * stops. Only when all pass is the total worked out, kept in sumPoint and sent by commitOrder.
 */
package com.zalvolia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.bean.Score;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 
 * 提交订单页面
 */
public class CommitOrder extends BaseActivity {
	
	private ImageView imBack;
	private ImageView imgCommit;
	private InputMethodManager imm;
	private TextView orderTitle;
	
	private AutoCompleteTextView orderCount;
	private AutoCompleteTextView receiver;
	private AutoCompleteTextView address;
	private AutoCompleteTextView phone;
	
	private AppContext appContext;
	private int id;
	private int levelPoint;
	private int point;
	private Score score;
	private long sumPoint;
	private int integral_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commitorder);
		appContext = (AppContext) getApplication();
		// All three extras default to 0 when absent. levelPoint is the unit price in points used
		// for the total.
		id = getIntent().getIntExtra("id", 0);
		levelPoint = getIntent().getIntExtra("levelPoint", 0);
		integral_type = getIntent().getIntExtra("integral_type", 0);
		initView();
		initData();
		imgCommit.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is closed on every tap, whether or not the form passes.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if(StringUtils.isEmpty(orderCount.getText().toString())){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.message_commit_order_count));
				}else if(StringUtils.toInt(orderCount.getText().toString()) <= 0){ // 0、负数和超出范围的数量
					UIHelper.ToastMessage(v.getContext(), "数量不能小于0");
				}else if(StringUtils.isEmpty(receiver.getText().toString())){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.message_commit_order_receiver));
				}else if(StringUtils.isEmpty(address.getText().toString())){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.message_commit_order_address));
				}else if(StringUtils.isEmpty(phone.getText().toString())){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.message_commit_order_phone));
				}else{
					// Total cost is count times unit price. For example, 3 items at 20 points each
					// gives 60. It is kept in a field because commitOrder sends it as the order
					// total; a long, so that a large count does not wrap round below the balance.
					sumPoint = (long) Integer.parseInt(orderCount.getText().toString())*levelPoint;
					// The balance comes from the cached login info. A balance equal to the total
					// is accepted, so 60 points buys 3 items at 20.
					if(appContext.getLoginInfo().getPoint() < sumPoint){
						UIHelper.ToastMessage(v.getContext(), "您的积分不足");
					}else{
						// The count is parsed again from the field, and that text has already
						// passed the checks above.
						commitOrder(Integer.parseInt(orderCount.getText().toString()),receiver.getText().toString(),address.getText().toString(),phone.getText().toString(),v.getContext());
					}
				}
			}
		});
	}
	
	private void initView(){
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
		
		imBack = (ImageView) findViewById(R.id.head_ic_back);
		imBack.setOnClickListener(UIHelper.finish(this));
		
		orderCount = (AutoCompleteTextView) findViewById(R.id.txt_commitorder_count);
		receiver = (AutoCompleteTextView) findViewById(R.id.txt_commitorder_receiver);
		address = (AutoCompleteTextView) findViewById(R.id.txt_commitorder_address);
		phone = (AutoCompleteTextView) findViewById(R.id.txt_commitorder_phone);
		orderTitle = (TextView)findViewById(R.id.txt_shopping_title);
		imgCommit = (ImageView)findViewById(R.id.btn_commit_order);
	}
	
	/**
	 * Only sets the title. If the product can't be loaded or the call throws, the title stays as
	 * laid out and ordering still works from the intent extras.
	 */
	private void initData(){
		try{
			score = appContext.getScoreById(id,false);
			if (score != null) {
				orderTitle.setText(score.getName());
				appContext.getLoginInfo().getPoint();
			}
		}catch (AppException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交订单
	 */
	private void commitOrder(int oCount,String rec,String addr,String pho,Context context){
		try{
			String responseBean = appContext.commitOrder(String.valueOf(id), appContext.getLoginUid() + "", rec,addr,pho,oCount,String.valueOf(sumPoint),integral_type);
			if(!"".equals(responseBean)){
				UIHelper.ToastMessage(context, responseBean.replace("\"", "").replace("\"", ""),3000);
				UIHelper.showStoreShopping(this);
			}

		}catch (AppException e) {
			e.printStackTrace();
			e.makeToast(context);
		}
	}
}
