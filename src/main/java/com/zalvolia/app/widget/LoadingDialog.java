/*
 * A centered loading dialog with an editable message and no dimming of the screen behind it.
 */
package com.zalvolia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvolia.volunteermobile.R;

/**
 * 自定义的加载对话框
 */

public class LoadingDialog extends Dialog {

	private TextView loadtext;
	private Context mContext;
	private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
    	inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.loadingdialog, null);
        loadtext =(TextView)v.findViewById(R.id.loading_text);
        
        setContentView(v);
        // Window attributes are read after setContentView and written back; dimAmount 0 leaves the
        // background undimmed, alpha 1 keeps the dialog fully opaque.
        lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.0f;
        lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);  
    }
    /**
     * 设置 提示文本
     */
    public void setLoadText(String str){
    	// loadtext is always set by the constructor, so this works any time after construction.
    	loadtext.setText(str);
    }
    
}
