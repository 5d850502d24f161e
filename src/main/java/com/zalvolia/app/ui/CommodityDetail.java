/*
 * Shows one points-shop product across three swipeable pages: base info, per-level prices and
 * details. From the base page the user can start an order or add a favorite. initAllPageItemView
 * binds each page's views into activity fields, and initData fills them after reloading the
 * product into the shared score field. Filling the price page also sets levelPoint, the unit price
 * the order button sends. onCreate fills the first two pages up front, and each page selection
 * restyles the tab labels, rebinds and refills that page, and slides a cursor image under the
 * chosen label.
 */
package com.zalvolia.app.ui;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.bean.Score;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面
 */
public class CommodityDetail extends BaseActivity {
	// 图片区域
	private ImageView imCommodityIcon;
	/**
	 * Cursor image under the tab labels, moved by the page listener.
	 */
	private ImageView imageView;
	private ViewPager viewPager;// 页卡内容
	// 商品基本信息页面布局
	private TextView txtCommodityTitle;
	private TextView txtCommodityScore;
	private TextView txtInventory;
	private TextView txtCdyContent;
	// 商品星级列表页面布局
	private TextView txtMyScore;
	// 我的等级图片
	private ImageView imMyLev;
	private TextView txtOneLevScore;
	private TextView txtTwoLevScore;
	private TextView txtThreeLevScore;
	private TextView txtFourLevScore;
	private TextView txtFiveLevScore;
	private ImageView imOneLev;
	private ImageView imTwoLev;
	private ImageView imThreeLev;
	private ImageView imFourLev;
	private ImageView imFiveLev;
	// 控件区域
	private ImageView imFavorite;// 收藏操作
	private ImageView imBack;// 返回操作
	private ImageView imCommit;// 提交订单
	// 状态区域
	private TextView txtStar;
	private TextView txtBase;
	private TextView txtDetail;
	// 商品详情页面布局
	private List<View> views; // Tab页面列表
	/**
	 * The three page views, kept so the pager and the page listener can rebind them by index.
	 */
	private View view1, view2, view3;// 各个页卡
	// 滑动图片宽度
	private int bmpW;
	// 动画图片偏移量
	private int offset = 0;
	// 当前页卡编号
	private int currIndex = 0;
	private int listviewStatusCode = 0;
	private Resources rs = null;
	// 商品id
	private int id;
	// 商品详细信息
	private Score score;
	// 商品类型
	private int typeCode;
	// 商品单价
	private int levelPoint;
	//商品点数积分
	private String point;
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_detail);
		id = getIntent().getIntExtra("id", 0);
		point = getIntent().getStringExtra("point");
		appContext = (AppContext) getApplication();
		
		rs = this.getResources();
		// InitImageView must run before InitViewPager. The page listener created there works out
		// its step from offset and bmpW when it is constructed, and would get zeros otherwise.
		InitImageView();
		InitTextView();
		InitViewPager();
		// A page's views are bound before its initData call, since initData writes straight into
		// those fields.
		initAllPageItemView(view1, 0);
		initData(1);
		// 星级页面也在打开时填好：下单的单价levelPoint和详情页都不依赖星级标签是否打开过
		initAllPageItemView(view2, 1);
		initData(0);
	}

	/**
	 * 初始化ViewPager相关事件
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// The three pages are inflated once and kept in views. The adapter hands out these same
		// instances, so the bound fields stay valid across swipes.
		view1 = inflater.inflate(R.layout.commoditydetail_base_detail, null);
		view2 = inflater.inflate(R.layout.commodity_detail_star_info, null);
		view3 = inflater.inflate(R.layout.commodity_item_detail, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 头部区域控件
		imBack = (ImageView) findViewById(R.id.head_ic_back);
		// 返回操作事件
		imBack.setOnClickListener(UIHelper.finish(this));
	}

	/**
	 * Type 1 fills the base page and type 0 the price page. The product is fetched again on each
	 * call. If the fetch throws, score keeps its earlier value, and if score is null nothing is
	 * shown.
	 */
	private void initData(int type) {
		try {
				score =appContext.getScoreById(id,false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (score != null) {
			switch (type) {
			case 0:
				// Every level's price is listed, and then the user's own level gets a highlighted
				// star.
				txtFiveLevScore.setText(score.getStart5() + "分");
				txtFourLevScore.setText(score.getStart4() + "分");
				txtThreeLevScore.setText(score.getStart3() + "分");
				txtTwoLevScore.setText(score.getStart2() + "分");
				txtOneLevScore.setText(score.getStart1() + "分");
				// Shows the user's point balance from the cached login info.
				txtMyScore.setText(String.valueOf(appContext.getLoginInfo().getPoint()));
				// levelPoint is set only in this branch, picked by user level 1 to 5. Any other
				// level hides the level icon and takes the price the base page shows: level 0
				// getIntegral, any other five-star.
				switch (appContext.getLoginInfo().getLev()) {
				case 1:
					imMyLev.setImageResource(R.drawable.select_star1);
					imOneLev.setImageResource(R.drawable.select_star1);
					// Prices are parsed from the text of the level field, so a start1 of 20 gives
					// a unit price of 20.
					levelPoint = Integer.parseInt(score.getStart1().toString());
					break;
				case 2:
					imMyLev.setImageResource(R.drawable.select_star2);
					imTwoLev.setImageResource(R.drawable.select_star2);
					levelPoint = Integer.parseInt(score.getStart2().toString());
					break;
				case 3:
					imMyLev.setImageResource(R.drawable.select_star3);
					imThreeLev.setImageResource(R.drawable.select_star3);
					levelPoint = Integer.parseInt(score.getStart3().toString());
					break;
				case 4:
					imMyLev.setImageResource(R.drawable.select_star4);
					imFourLev.setImageResource(R.drawable.select_star4);
					levelPoint = Integer.parseInt(score.getStart4().toString());
					break;
				case 5:
					imMyLev.setImageResource(R.drawable.select_star5);
					imFiveLev.setImageResource(R.drawable.select_star5);
					levelPoint = Integer.parseInt(score.getStart5().toString());
					break;
				default:
					imMyLev.setVisibility(View.GONE);
					levelPoint = Integer.parseInt((appContext.getLoginInfo().getLev() == 0 ? score.getIntegral() : score.getStart5()).toString());
					break;
				}
				break;
			case 1:
				// The image path is appended to the fixed server host. With no photo, the laid-out
				// image stays.
				if (score.getPhoto() != null) {
					UIHelper.showLoadImage(imCommodityIcon,
							"http://www.volunteer-server.example" + score.getPhoto(),
							"无法读取商品图片");
				}
				txtCommodityTitle.setText(score.getName());
				txtInventory.setText(score.getStock());
				txtCdyContent.setText(score.getRemark());
				// An empty point extra means the price is picked by user level, using the same
				// mapping as levelPoint: level 0 gets integral, 1 to 4 their star price, and
				// anything else five-star. A non-empty extra is shown as given, so 50 becomes
				// 50.0分.
				if (point.equals("")) {
					switch (appContext.getLoginInfo().getLev()) {
					case 0:
						txtCommodityScore.setText(score.getIntegral() + ".0分");
						break;
					case 1:
						txtCommodityScore.setText(score.getStart1() + ".0分");
						break;
					case 2:
						txtCommodityScore.setText(score.getStart2() + ".0分");
						break;
					case 3:
						txtCommodityScore.setText(score.getStart3() + ".0分");
						break;
					case 4:
						txtCommodityScore.setText(score.getStart4() + ".0分");
						break;
					default:
						txtCommodityScore.setText(score.getStart5() + ".0分");
						break;
					}
				} else {
					txtCommodityScore.setText(point + ".0分");
				}
				break;
			}
		}
	}

	// 初始化显示对象
	private void initAllPageItemView(View view, int type) {
		switch (type) {
		// 初始化基本资料页面
		case 0:
			txtCommodityTitle = (TextView) view
					.findViewById(R.id.txt_commodity_title);
			txtInventory = (TextView) view
					.findViewById(R.id.txt_commodity_inventory);
			txtCommodityScore = (TextView) view
					.findViewById(R.id.txt_commodity_score);
			txtCdyContent = (TextView) view
					.findViewById(R.id.txt_commodity_contents);
			imFavorite = (ImageView) view.findViewById(R.id.img_commodity_detail_like);
			imCommodityIcon = (ImageView) view
					.findViewById(R.id.img_commodity_icon_image);
			imCommit = (ImageView) view
					.findViewById(R.id.img_commodity_detail_commit);
			imFavorite = (ImageView) view
					.findViewById(R.id.img_commodity_detail_like);
			// 图片查看操作
			imCommodityIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (score != null && score.getPhoto() != null) // 商品没有读到时不响应
						UIHelper.showImageDialog(v.getContext(),
								"http://www.volunteer-server.example" + score.getPhoto());
				}
			});
			// 提交订单操作
			imCommit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 传递商品ID，等级积分；商品没有读到时不响应
					if (score != null)
						UIHelper.commitOrder(v.getContext(), score.getId(),
							levelPoint, Integer.parseInt(score.getIntegral_type()));
				}
			});
			// 添加收藏操作
			imFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (score == null) // 商品没有读到时不响应
						return;
					try {
						// The response is cut at its second comma-separated field, then after that
						// field's first colon, and braces and quotes are removed. For example,
						// {"a":1,"msg":"收藏成功!"} gives 收藏成功!. A reply with no comma, or with no
						// colon in that field, is shown as a data error.
						String result = appContext.addFavorite(appContext.getLoginUid(),score.getName(), String.valueOf(score.getId()), "", 4).split(",")[1].split(":")[1].replace("}", "").replace("\"", "");
						UIHelper.ToastMessage(v.getContext(), result);
						// Only this exact message changes the icon; any other reply is just shown.
						if(result.trim().equals("收藏成功!"))
						{
							imFavorite.setImageResource(R.drawable.commodity_detail_icon_unlike);
						}
					} catch (AppException e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						AppException.data(e).makeToast(v.getContext());
					}
				}
			});
			break;
		// 初始化星级列表页面资源
		case 1:
			txtMyScore = (TextView) view.findViewById(R.id.txt_order_my_score);
			imMyLev = (ImageView) view.findViewById(R.id.img_order_my_level);
			txtOneLevScore = (TextView) view
					.findViewById(R.id.txt_one_star_title);
			txtTwoLevScore = (TextView) view
					.findViewById(R.id.txt_two_star_title);
			txtThreeLevScore = (TextView) view
					.findViewById(R.id.txt_three_star_title);
			txtFourLevScore = (TextView) view
					.findViewById(R.id.txt_four_star_title);
			txtFiveLevScore = (TextView) view
					.findViewById(R.id.txt_five_star_title);
			imOneLev = (ImageView) view.findViewById(R.id.img_one_star);
			imTwoLev = (ImageView) view.findViewById(R.id.img_two_star);
			imThreeLev = (ImageView) view.findViewById(R.id.img_three_star);
			imFourLev = (ImageView) view.findViewById(R.id.img_four_star);
			imFiveLev = (ImageView) view.findViewById(R.id.img_five_star);
			break;
		case 2:

			break;
		}
	}

	/**
	 * 初始化相关ViewPager参数
	 */
	private void InitTextView() {
		txtStar = (TextView) findViewById(R.id.txtcommoditydetail_start);
		txtBase = (TextView) findViewById(R.id.txtcommoditybase_info);
		txtDetail = (TextView) findViewById(R.id.txtcommoditydetail_info);
		txtStar.setOnClickListener(new MyOnClickListener(1));
		txtBase.setOnClickListener(new MyOnClickListener(0));
		txtDetail.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化ViewPager图片滑动效果控件
	 */
	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.album_box)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Jumps the pager to a fixed page. When that page differs from the current one, the pager's
	 * selection callback does the restyling and refilling.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * 定义ViewPager页面切换监听类
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * one is one third of the screen width. With the numbers above it is 70 * 2 + 100 = 240,
		 * so page index 2 sits at 480.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The chosen label grows to 16 and takes the highlight colour, while the other two drop to
		 * 14; then that page is rebound and refilled. The detail page also refills the price page,
		 * since initData only handles types 0 and 1.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				txtStar.setTextSize(14);
				txtBase.setTextSize(16);
				txtDetail.setTextSize(14);
				txtStar.setTextColor(rs.getColor(R.color.review_header_title));
				txtBase.setTextColor(rs.getColor(R.color.shopping_detail_title));
				txtDetail.setTextColor(rs.getColor(R.color.review_header_title));
				initAllPageItemView(view1, arg0);
				initData(1);
				break;
			case 1:
				txtBase.setTextSize(14);
				txtStar.setTextSize(16);
				txtDetail.setTextSize(14);
				txtBase.setTextColor(rs.getColor(R.color.review_header_title));
				txtStar.setTextColor(rs.getColor(R.color.shopping_detail_title));
				txtDetail.setTextColor(rs.getColor(R.color.review_header_title));
				initAllPageItemView(view2, arg0);
				initData(0);
				break;
			case 2:
				txtDetail.setTextSize(16);
				txtBase.setTextSize(14);
				txtStar.setTextSize(14);
				txtDetail.setTextColor(rs.getColor(R.color.shopping_detail_title));
				txtBase.setTextColor(rs.getColor(R.color.review_header_title));
				txtStar.setTextColor(rs.getColor(R.color.review_header_title));
				initAllPageItemView(view3, arg0);
				initData(0);
				break;
			}
			// The slide starts from the old page's position, so currIndex is updated only after
			// the animation is built. Moving from page 0 to page 2 goes from 0 to 480 pixels in
			// 300 ms.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}

	/**
	 * 定义ViewPager适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing a page only detaches it; it stays in the list for reuse.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is added at index 0 and then returned itself, which is why isViewFromObject
			// can compare by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
