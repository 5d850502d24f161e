package com.zalvolia.app.camera;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvolia.appconfig.AppContext;

/**
 * Stand-in for the camera, a device that can't be had here: instead of taking a picture it reads
 * the image file that the setting CONF_PICTURE names (null when the setting is unset or the file
 * can't be read).
 */
public class CameraManager {

	/** 设置项：相机"拍到"的图片文件的路径 */
	public final static String CONF_PICTURE = "camera_picture";

	/**
	 * 拍一张照片
	 */
	public static Bitmap takePicture(Context context) {
		String file = ((AppContext) context.getApplicationContext()).getProperty(CONF_PICTURE);
		if (file == null)
			return null;
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
