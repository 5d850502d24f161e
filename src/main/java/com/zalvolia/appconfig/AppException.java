/*
 * An Exception that records which kind of failure happened, and for HTTP failures the status code,
 * so screens can show a matching toast through makeToast. Instances come only from the static
 * factories, which pick the type. http is for a status code, data for a parse failure, and network
 * for an IOException, sorted by its class.
 */
package com.zalvolia.appconfig;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import android.content.Context;
import android.widget.Toast;

import com.zalvolia.volunteermobile.R;

/**
 * 应用程序异常：按类型显示提示
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_DATA = 0x04;
	public final static byte TYPE_IO = 0x05;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			// The status code is formatted into the message, for example 404.
			Toast.makeText(ctx, ctx.getString(R.string.http_status_code_error, code), Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SOCKET:
			Toast.makeText(ctx, R.string.socket_exception_error, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_DATA:
			Toast.makeText(ctx, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_IO:
			Toast.makeText(ctx, R.string.io_exception_error, Toast.LENGTH_SHORT).show();
			// A type outside these five would show nothing; the factories only make these five.
			break;
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException data(Exception e) {
		return new AppException(TYPE_DATA, 0, e);
	}

	/**
	 * 网络异常：连不上主机、超时、其他网络错误
	 */
	public static AppException network(IOException e) {
		// Checked first because ConnectException is a subclass of SocketException and would
		// otherwise be reported as a socket error.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		// Anything else, such as a plain IOException, becomes TYPE_IO.
		return new AppException(TYPE_IO, 0, e);
	}
}
