/*
 * Shows the logged-in user's QR code image, loaded from the address in the login info at a pixel
 * size chosen from the screen dimensions.
 */
package com.zalvolia.app.ui.mine;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zalvolia.app.common.BitmapManager;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

/**
 * 我的二维码
 */
public class MyQRCode extends BaseActivity {
	private ImageView imgBack ;
	private ImageView imgMyQRcode;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myqrcode);
		appContext = (AppContext)getApplication();
		
		initView();
	}

	private void initView() {
		imgBack =(ImageView)findViewById(R.id.head_ic_back);
		imgBack.setOnClickListener(UIHelper.finish(this));
		imgMyQRcode =(ImageView)findViewById(R.id.imgqrcode);
		DisplayMetrics dm = new DisplayMetrics(); 
		dm = getResources().getDisplayMetrics(); 
		// 按屏幕尺寸选择二维码大小
		if(dm.widthPixels > 460 && dm.heightPixels < 1290){
			BitmapManager bmpManager = new BitmapManager();
			bmpManager.loadBitmap(appContext.getLoginInfo().getQrcode(), imgMyQRcode, null, 450, 450);
		}else if(dm.widthPixels < 480 && dm.heightPixels < 800){
			BitmapManager bmpManager = new BitmapManager();
			bmpManager.loadBitmap(appContext.getLoginInfo().getQrcode(), imgMyQRcode, null, 200, 200);
		}else if(dm.widthPixels > 710 && dm.heightPixels < 1900){
			BitmapManager bmpManager = new BitmapManager();
			bmpManager.loadBitmap(appContext.getLoginInfo().getQrcode(), imgMyQRcode, null, 400, 400);
		}else if(dm.widthPixels > 1000 && dm.heightPixels > 1024){
			BitmapManager bmpManager = new BitmapManager();
			bmpManager.loadBitmap(appContext.getLoginInfo().getQrcode(), imgMyQRcode, null, 500, 500);
		}
		
	}
}
