/*
 * Drives the settings page. initView looks up the views, totals the app's file and cache
 * directories for the cache size line and shows the installed version name. onActivityCreated
 * calls initView first, because the listeners it then attaches use those fields. Each of the three
 * check boxes saves its new state and rewrites its caption. The rows open login or the profile,
 * clear the cache, check for updates or open the about screen.
 */
package com.zalvolia.app.ui.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.app.common.FileUtils;
import com.zalvolia.app.common.MethodsCompat;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.common.UpdateManager;
import com.zalvolia.app.ui.About;
import com.zalvolia.app.ui.login.Login;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener{

	private LinearLayout myInfo,clearCache,newCheck,aboutUs;
	private CheckBox picDownCheck,soundCheck,updateCheck;
	private TextView txtPic,txtSound,txtCheck,txtCache,txtVersion;
	private PackageInfo packInfo;
	private AppContext ac;
	File cacheDir, filesDir;
	
	/**
	 * The directories' total size, measured again each time initView runs.
	 */
	long fileSize = 0;
	/**
	 * Shown size text; it stays 0KB until a positive size is measured and keeps the last positive
	 * value after that.
	 */
	String cacheSize = "0KB";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		myInfo.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		newCheck.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		picDownCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the box rather than isChecked, which holds the same value; it also fires
				// from setChecked below, writing the saved value back unchanged.
				if(picDownCheck.isChecked())
				{
					txtPic.setText("页面加载图片(默认在wifi情况下加载)");
					UIHelper.changeSettingIsLoadImage(getActivity(), picDownCheck.isChecked());
				}else{
					txtPic.setText("页面不加载图片 (默认在WIFI网络下加载图片)");
					UIHelper.changeSettingIsLoadImage(getActivity(), picDownCheck.isChecked());
				}
			}
		});
		soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(soundCheck.isChecked())
				{
					txtSound.setText("已开启提示声音");
					ac.setConfigVoice(soundCheck.isChecked());
				}else{
					txtSound.setText("已关闭提示声音");
					ac.setConfigVoice(soundCheck.isChecked());
				}
			}
		});
		updateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(updateCheck.isChecked())
				{
					txtCheck.setText("启动程序时检查版本更新");
					ac.setConfigCheckUp(updateCheck.isChecked());
				}else{
					txtCheck.setText("启动程序时不检查版本更新");
					ac.setConfigCheckUp(updateCheck.isChecked());
				}
			}
		});
		// 按保存的设置显示开关（与布局默认不同时由上面的监听改写文字）
		picDownCheck.setChecked(ac.isLoadImage());
		soundCheck.setChecked(ac.isAppSound());
		updateCheck.setChecked(ac.isCheckUp());
	}

	/**
	 * 初始化View
	 */
	void initView()
	{
		cacheDir = getActivity().getCacheDir();
		filesDir = getActivity().getFilesDir();
		// The application context is cast to AppContext; the check-box listeners and the my_info
		// row use ac.
		ac = (AppContext)getActivity().getApplicationContext();
		myInfo = (LinearLayout)getActivity().findViewById(R.id.my_info);
		clearCache= (LinearLayout)getActivity().findViewById(R.id.cache_clear);
		newCheck = (LinearLayout)getActivity().findViewById(R.id.new_check);
		aboutUs=(LinearLayout)getActivity().findViewById(R.id.about_us);
		picDownCheck=(CheckBox)getActivity().findViewById(R.id.pic_download);
		soundCheck=(CheckBox)getActivity().findViewById(R.id.sound_alert);
		updateCheck=(CheckBox)getActivity().findViewById(R.id.update_check);
		txtPic =(TextView)getActivity().findViewById(R.id.txt_pic);
		txtSound =(TextView)getActivity().findViewById(R.id.txt_sound);
		txtCheck=(TextView)getActivity().findViewById(R.id.txt_check);
		txtCache =(TextView)getActivity().findViewById(R.id.txt_cache);
		txtVersion=(TextView)getActivity().findViewById(R.id.txt_version);
		// The size is the sum of the files and cache directories, for example 300 KB plus 200 KB
		// gives 500 KB, before formatting.
		fileSize = FileUtils.getDirSize(filesDir);
		fileSize += FileUtils.getDirSize(cacheDir);
		// 2.2版本才有将应用缓存转移到sd卡的功能
		if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
			// The external cache is added only on FROYO or later, where MethodsCompat is asked for
			// it.
			File externalCacheDir = MethodsCompat.getExternalCacheDir(getActivity());
			fileSize += FileUtils.getDirSize(externalCacheDir);
		}
		// Only the format call is guarded; the setText below runs every time, and a size of zero
		// or less is then replaced by 0kb.
		if (fileSize > 0)
			cacheSize = FileUtils.formatFileSize(fileSize);
			txtCache.setText(cacheSize);
		if(fileSize<=0){
			txtCache.setText("0kb");
		}
		try {
		PackageManager pkManager =getActivity().getPackageManager();
		// Flags 0 asks only for basic package info; if the name lookup throws, the version line
		// keeps its layout text and packInfo is not set.
		packInfo = pkManager.getPackageInfo(getActivity().getPackageName(), 0);
		txtVersion.setText("当前版本号为："+packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_info:
			if(!ac.isLogin())
			{
				Intent intent=new Intent(getActivity(),Login.class);
				// Unlike the personal page's login link, this start passes a LOGINTYPE extra of 2
				// and expects no result.
				intent.putExtra("LOGINTYPE", 2);
				startActivity(intent);
			}else {
				UIHelper.showUserInfo(getActivity());
			}
			break;
		case R.id.cache_clear:
			UIHelper.clearAppCache(getActivity());
			// The label is reset without measuring again; fileSize and cacheSize keep their old
			// values until initView runs.
			txtCache.setText("0kb");
			break;
		case R.id.new_check:
			UpdateManager.getUpdateManager().checkAppUpdate(getActivity(), true);
			break;
		case R.id.about_us:
			Intent intent=new Intent(getActivity(),About.class);
			// The version name read in initView is handed to the About screen.
			intent.putExtra("version",packInfo.versionName);
			startActivity(intent);
		default:
			break;
		}
	}

}
