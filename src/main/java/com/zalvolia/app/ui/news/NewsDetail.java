/*
 * Shows one news page in a WebView and wires the header buttons for back, share and push. onCreate
 * reads the id, newsURL, title and source extras. When a login record exists, it starts a
 * background role check. It then configures the WebView and calls initView, which picks the page
 * address from those extras and loads it. The role lookup and the push are network calls made on
 * plain threads. Their results return to the UI thread through a Handler or runOnUiThread. The
 * footer bar, comment editor and page switching are handled by loadingView, viewSwitch,
 * headButtonSwitch and the click listener fields.
 */
package com.zalvolia.app.ui.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalvolia.app.adapter.ListViewCommentAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Comment;
import com.zalvolia.app.bean.News;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.widget.BadgeView;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯详情界面
 */
public class NewsDetail extends BaseActivity {

	/**
	 * Page codes for viewSwitch: the detail page is 1, and the shift makes the comments code 2, so
	 * the two case labels never collide.
	 */
	private static final int VIEWSWITCH_TYPE_DETAIL = 0x001;
	private static final int VIEWSWITCH_TYPE_COMMENTS = VIEWSWITCH_TYPE_DETAIL << 1;

	/**
	 * Load states for headButtonSwitch: loading is 1, complete is 1 << 1 = 2 and fail is 2 + 1 =
	 * 3, which gives three distinct case labels.
	 */
	private static final int DATA_LOAD_ING = 0x001;
	private static final int DATA_LOAD_COMPLETE = DATA_LOAD_ING << 1;
	private static final int DATA_LOAD_FAIL = (DATA_LOAD_ING << 1) + 1;

	private int curLvDataState;
	private int curId;
	private int curCatalog;
	private int _uid;
	private int _id;
	private int _catalog;
	private String _content;
	private int _isPostToMyZone;

	private List<Comment> lvCommentData = new ArrayList<Comment>();
	private int lvSumData;
	private ListViewCommentAdapter lvCommentAdapter;
	private PullToRefreshListView mLvComment;
	private BadgeView bv_comment;
	private LinearLayout mFooter;
	private ViewSwitcher mViewSwitcher;
	private ScrollView mScrollView;
	private View lvComment_footer;
	private TextView lvComment_foot_more;
	private ProgressBar lvComment_foot_progress;
	private ImageView mDetail;
	private ImageView mCommentList;
	private ImageView mFavorite;
	private ImageView mShare;
	private ViewSwitcher mFootViewSwitcher;
	private Button mFootPubcomment;
	private EditText mFootEditer;
	private ImageView mFootEditebox;
	private InputMethodManager imm;
	private View popupView;
	private PopupWindow popupWindow;
	private GestureDetector gd;
	private boolean isFullScreen;
	private int curLvPosition;
	private Handler mCommentHandler;
	/**
	 * Key handed to UIHelper.getTextWatcher for the footer editor's text.
	 */
	private String tempCommentKey = "temp_comment";

	private TextView mHeadTitle;
	private ImageView mHome;
	private ImageView mRefresh;

	private News news;
	private int newsId;
	
	private String title = "";
	private String source = "";
	private ImageView imBack;
	private WebView mWebView;
	private ProgressDialog mProgress;
	private ProgressBar mProgressbar;
	private FrameLayout mHeader;
	private TextView mTitle;
	private TextView mAuthor;
	private TextView mPubDate;
	private TextView mCommentCount;
	private Handler mHandler;
	/**
	 * Page address taken from the newsURL extra. When newsId is 0, its last path segment also
	 * serves as the push id.
	 */
	private String newsURL = "";
	private ImageButton imgPush;
	private ImageButton imgShare;
		
	// 应用程序全局实例appContext
	private AppContext appContext;
		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		// Defaults to 0 when the extra is absent. A non-zero id makes initView build the static
		// page address and makes the push send the id itself.
		newsId = getIntent().getIntExtra("id", 0);
		newsURL = getIntent().getStringExtra("newsURL");

		title = getIntent().getStringExtra("title");
		source = getIntent().getStringExtra("source");
		appContext = (AppContext) getApplication();
		imBack = (ImageView) findViewById(R.id.head_ic_back);
		imgPush = (ImageButton) findViewById(R.id.imbtn_head_push);
		
		
		// The role check needs the login record's id, so it runs only when a record exists.
		// Otherwise imgPush keeps its layout visibility.
		if(appContext.getLoginInfo()!=null){
			getRoleThread();// 需验证权限
		}
		
		imgPush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 判断是否登录
				if (appContext.getLoginUid() == 0) {
					UIHelper.showLoginDialog(view.getContext());
					return;
				}
				
				new Thread() { // 推送在后台线程，结果回到界面线程显示
					public void run() {
				// With no id, the push id is cut from newsURL between the last '/' and the last
				// '.', so .../news/123.html gives 123. A newsURL with no '.' makes substring
				// throw.
				String jsonData = appContext
						.pushNews(String.valueOf(newsId!=0?newsId:newsURL.substring(newsURL.lastIndexOf("/")+1,newsURL.lastIndexOf("."))));
				runOnUiThread(new Runnable() {
					public void run() {
				// The reply is split by hand rather than parsed. The result is the text after the
				// first ':' in the first comma-separated field, so {"a":false,"b":"text"} gives
				// false.
				String pushResult = jsonData.split(",")[0].split(":")[1];
				if (pushResult.equals("false")) {
					// 获得错误提示
					String jsonMessage = jsonData.split(",")[1].split(":")[1];
					// The message comes from the second field and has its brace and quotes
					// stripped, so "text"} becomes text.
					String errMessage = jsonMessage.replace("}", "")
							.replace("\"", "");
					UIHelper.ToastMessage(view.getContext(), errMessage);
					// Only the false branch touches the button; a successful reply leaves it
					// unchanged.
					imgPush.setBackgroundResource(R.drawable.push_news_pushed);
					return;
				}
					}
				});
					}
				}.start();
			}
		});
		
		imgShare = (ImageButton) findViewById(R.id.imbtn_head_share);
		
		imgShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sharing uses the title and source extras. A null or empty title shows the
				// read-failure toast instead of the dialog.
				if (TextUtils.isEmpty(title)) {
					UIHelper.ToastMessage(v.getContext(),
							R.string.msg_read_detail_fail);
				} else {
					UIHelper.showShareDialog(NewsDetail.this, title, source);
				}
			}
		});
		mWebView = (WebView) findViewById(R.id.news_detail_webview);

		// JavaScript and zoom are enabled for the page. The wide view port lets the page's
		// viewport meta tag set the layout width.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
	    mWebView.getSettings().setDefaultFontSize(15);
	    mWebView.getSettings().setUseWideViewPort(true); 
	        
		imBack.setOnClickListener(UIHelper.finish(this));
	   
       //注册一个画面下载监听器
	mWebView.setDownloadListener(new DownloadListener() {
	 
	  public void onDownloadStart(String url, String userAgent,
	    String contentDisposition, String mimetype, long contentLength) 
	  {
	          if( url != null && url.startsWith("http://") ) 
	          {
	                  //使用隐式Intent生成一个Intent对象，并将其
	                  //action设置为ACTION_VIEW，并为它设置一个Uri
	                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                  //启动intent对应的Activity
	                  startActivity(intent);              
	          }
	  }
	});
	
		// Runs last so that the first load already has the settings and the download listener in
		// place.
		initView();
	}
	// 切换各个模块
				private void viewSwitch(int type) {
					// Child 0 of mViewSwitcher is the detail page and child 1 is the comment list.
					// The button for the page being shown is disabled so it can't be tapped again;
					// any other type changes nothing.
					switch (type) {
					case VIEWSWITCH_TYPE_DETAIL:
						mDetail.setEnabled(false);
						mCommentList.setEnabled(true);
						mHeadTitle.setText(R.string.news_detail_head_title);
						mViewSwitcher.setDisplayedChild(0);
						break;
					case VIEWSWITCH_TYPE_COMMENTS:
						mDetail.setEnabled(true);
						mCommentList.setEnabled(false);
						
						mHeadTitle.setText(R.string.comment_list_head_title);
						mViewSwitcher.setDisplayedChild(1);
						break;
					}
				}
				
	/**
	 * Chooses the address in order: a non-zero newsId builds the static page address, then
	 * newsURL, then source. Source is also stored back into newsURL, so a later push can cut its
	 * id from it.
	 */
	private void initView() {
		String url = "";
		if (newsId != 0)
			url = "http://www.volunteer-site.example/staticPhone/" + newsId + ".html";
		else if(newsURL==null){
			newsURL  = source;
			url = newsURL;
		}else{
		url = newsURL;
		}

		mWebView.loadUrl(ApiClient.realUrl(url)); // 设置了服务器地址时指向它
	}

	/**
	 * Maps a load state to visibility. Loading shows only the progress bar. Complete shows the
	 * content and refresh. Fail hides the content but keeps refresh available for a retry. Any
	 * other value changes nothing.
	 */
	private void headButtonSwitch(int action) {
		switch (action) {
		case DATA_LOAD_ING:
			mScrollView.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			break;
		case DATA_LOAD_COMPLETE:
			mScrollView.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_FAIL:
			mScrollView.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		}
	}
/**
 * Looks up the footer bar and the comment editor and wires their listeners. The editbox listener
 * is set before mFootEditer is looked up; this works because the listener reads the field only
 * when tapped.
 */
private void loadingView() {
		
		mFooter = (LinearLayout) findViewById(R.id.news_detail_footer);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.news_detail_viewswitcher);
		mScrollView = (ScrollView) findViewById(R.id.news_detail_scrollview);
		mDetail = (ImageView) findViewById(R.id.news_detail_footbar_detail);
		mCommentList = (ImageView) findViewById(R.id.news_detail_footbar_commentlist);
		mShare = (ImageView) findViewById(R.id.imbtn_head_share);
		mFavorite = (ImageView) findViewById(R.id.news_detail_footbar_favorite);

		// Detail starts disabled because the detail page is the child shown first.
		mDetail.setEnabled(false);

		mShare.setOnClickListener(shareClickListener);
		mDetail.setOnClickListener(detailClickListener);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mFootViewSwitcher = (ViewSwitcher) findViewById(R.id.news_detail_foot_viewswitcher);
		mFootPubcomment = (Button) findViewById(R.id.news_detail_foot_pubcomment);
		mFootEditebox = (ImageView) findViewById(R.id.news_detail_footbar_editebox);
		mFootEditebox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showNext flips the footer from the button bar to the editor child.
				mFootViewSwitcher.showNext();
				mFootEditer.setVisibility(View.VISIBLE);
				mFootEditer.requestFocus();
				mFootEditer.requestFocusFromTouch();
			}
		});
		mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		mFootEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The soft keyboard follows the editor's focus, so leaving the editor also closes
				// the keyboard.
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		mFootEditer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back is always consumed while the editor has focus. If the editor child is
				// shown, Back closes it and returns to the button bar; otherwise it does nothing.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mFootViewSwitcher.getDisplayedChild() == 1) {
						mFootViewSwitcher.setDisplayedChild(0);
						mFootEditer.clearFocus();
						mFootEditer.setVisibility(View.GONE);
					}
					flag = true;
				}
				return flag;
			}
		});
		// 编辑器添加文本变化监听
		mFootEditer.addTextChangedListener(UIHelper.getTextWatcher(this,
				tempCommentKey));

	}
	// 验证用户角色，有权限时显示转发按钮
		private void getRoleThread() {

			// Created on the UI thread so that handleMessage runs there. Only what == 1 reveals
			// imgPush; 0 leaves it unchanged.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {

					if (msg.what == 1) {
						imgPush.setVisibility(View.VISIBLE);
					}

				}
			};

			new Thread() { // 匿名内部类
				public void run() {
					super.run();
					Message msg = new Message();
					// A blocking call, hence the worker thread. The reply counts as a match only
					// when 5000 occurs after index 0, so a match at the very start reads as no
					// role.
					String result = appContext.getRoleByUserId(String.valueOf(appContext.getLoginInfo().getId()));
					if(result.indexOf("5000")>0){
						msg.what =1;
					}else{
						msg.what =0;
					}
										
					handler.sendMessage(msg);
				}
			}.start();

		}
	
	// 切换底部栏
	private View.OnClickListener detailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The detail page is switched to only when a newsId was given.
			if (newsId != 0)
				viewSwitch(VIEWSWITCH_TYPE_DETAIL);
		}
	};

	// 返回首页
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			UIHelper.showHome(NewsDetail.this);
		}
	};

	// 刷新
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	private View.OnClickListener authorClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Shows the failure toast while news is null; otherwise it shares the bean's title and
			// content.
			if (news == null) {
				UIHelper.ToastMessage(v.getContext(),
						R.string.msg_read_detail_fail);
			} else {
				UIHelper.showShareDialog(NewsDetail.this, news.getTitle(),
						news.getContent());
			}
		}
	};

}
