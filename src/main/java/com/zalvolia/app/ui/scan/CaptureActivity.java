/*
 * Takes a camera picture on a worker thread and looks for a QR code in it. When a code is found,
 * it uploads the code as attendance for the activity id from the intent, along with the logged-in
 * user's id. Each scan builds a main-thread Handler and a Thread. The thread fills the shared
 * picture field and sends one Message whose what is 1 (server Entity), 0 (no code found) or -1
 * (AppException), and the handler shows the picture with the matching tip or toast. A scan runs
 * when the screen opens and again on every tap of the preview.
 */
package com.zalvolia.app.ui.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.camera.CameraManager;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 扫一扫：拍下志愿者的二维码，识别后为活动（extra "actid"）记录其考勤；点击画面再扫一次
 */
public class CaptureActivity extends BaseActivity {
	private ImageView imgPreview;
	private TextView txtTip;
	private AppContext appContext;
	private String actId;
	/** 相机拍到的画面，由扫描线程写入 */
	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_scan);
		appContext = (AppContext) getApplication();
		// actId is null when the extra is missing, and it is passed to the upload as it is.
		actId = getIntent().getStringExtra("actid");
		findViewById(R.id.mine_back).setOnClickListener(UIHelper.finish(this));
		imgPreview = (ImageView) findViewById(R.id.preview_view);
		txtTip = (TextView) findViewById(R.id.viewfinder_view);
		imgPreview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scan();
			}
		});
		// The first scan starts at once, without waiting for a tap.
		scan();
	}

	/**
	 * 识别图片中的二维码，没有时返回null
	 */
	private static String decode(Bitmap picture) {
		if (picture == null)
			return null;
		// Reads all pixels as packed ARGB ints, row by row with a stride equal to the width; a
		// 640×480 picture gives 307,200 ints.
		int width = picture.getWidth(), height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// RGBLuminanceSource turns the colours into grey levels and HybridBinarizer turns
			// those into black and white before the reader looks for a code. Not-found, checksum
			// and format failures are all ReaderException, and all of them end as null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void scan() {
		txtTip.setText(R.string.scan_tip);
		// Created on the calling thread, which is the main thread from onCreate or a click, so
		// handleMessage runs where views may be touched.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Shown on every outcome, so the user sees what was photographed even when no code
				// was found.
				imgPreview.setImageBitmap(picture);
				if (msg.what == 1) {
					String message = ((Entity) msg.obj).getMessage();
					txtTip.setText(message);
					UIHelper.ToastMessage(CaptureActivity.this, message);
				} else if (msg.what == 0) {
					txtTip.setText(R.string.scan_retry);
					UIHelper.ToastMessage(CaptureActivity.this, R.string.scan_retry);
				} else {
					((AppException) msg.obj).makeToast(CaptureActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Blocks this worker thread, not the UI; the handler reads the field only after
				// this thread has sent its message.
				picture = CameraManager.takePicture(CaptureActivity.this);
				String code = decode(picture);
				try {
					if (code == null) {
						msg.what = 0;
					} else {
						msg.what = 1;
						// Only reached with a decoded code; an AppException from the upload
						// replaces the result with what -1 and the exception.
						msg.obj = ApiClient.uploadActiveData(actId, code,
								String.valueOf(appContext.getLoginUid()));
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
