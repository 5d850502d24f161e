/*
 * Stand-in for the third-party keyword-cloud widget, which can't be had: a small working replacement
 * written from its callers (Search, PointRankSearch) with only the members they call. It shows the
 * fed keywords as TextViews spread over its area and animates each set in and the previous set out.
 */
package com.allenwu.pure.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 关键字流：feedKeyword 收集关键字，go2Shwo 把它们显示出来（旧的一组同时退出），
 * 点击关键字时把它的 TextView 交给 setOnClickListener 设置的监听器
 */
public class KeywordsView extends FrameLayout {
	/** 新关键字由小变大进入，旧关键字放大淡出 */
	private static final int ANIMATION_IN = 1;
	/** 新关键字由大变小进入，旧关键字缩小淡出 */
	private static final int ANIMATION_OUT = 2;
	private static final int MAX = 15;
	private static final int[] COLORS = { 0xFF3A7BD5, 0xFFE0623A, 0xFF2E9E5B, 0xFF8E44AD, 0xFF555555 };

	private final List<String> keywords = new ArrayList<String>();
	private final List<TextView> shown = new ArrayList<TextView>();
	private final Random random = new Random();
	private long duration = 800;
	private OnClickListener itemClickListener;

	public KeywordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** 监听的是每个关键字的 TextView，而不是整个关键字流 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		itemClickListener = listener;
		for (TextView word : shown)
			word.setOnClickListener(listener);
	}

	/** 清空待显示的关键字 */
	public void rubKeywords() {
		keywords.clear();
	}

	/** 加入一个待显示的关键字，空的或已满 MAX 个时不加入 */
	public boolean feedKeyword(String keyword) {
		if (keyword == null || keyword.trim().length() == 0 || keywords.size() >= MAX)
			return false;
		return keywords.add(keyword);
	}

	/** 显示已加入的关键字，animType 为 ANIMATION_IN 或 ANIMATION_OUT；没有关键字时不变 */
	public boolean go2Shwo(int animType) {
		if (keywords.isEmpty())
			return false;
		boolean in = animType != ANIMATION_OUT;
		for (final TextView old : shown) {
			old.setOnClickListener(null);
			old.setClickable(false);
			old.startAnimation(animation(1f, in ? 2f : 0f, 1f, 0f));
			postDelayed(new Runnable() {
				public void run() {
					old.clearAnimation();
					removeView(old);
				}
			}, duration);
		}
		shown.clear();
		for (int i = 0; i < keywords.size(); i++) {
			TextView word = new TextView(getContext());
			word.setText(keywords.get(i));
			word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(10));
			word.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			word.setBackgroundColor(Color.TRANSPARENT);
			// 位置：横向随机，纵向每个关键字一行
			word.setTag(new float[] { random.nextFloat(), (i + 0.5f) / keywords.size() });
			word.setOnClickListener(itemClickListener);
			addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			word.startAnimation(animation(in ? 0f : 2f, 1f, 0f, 1f));
			shown.add(word);
		}
		return true;
	}

	private Animation animation(float fromScale, float toScale, float fromAlpha, float toAlpha) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(duration);
		set.setFillAfter(true);
		return set;
	}

	/**
	 * FrameLayout's own layout places every child by its gravity, but this override places only
	 * children tagged with a float pair (x fraction, row-centre fraction) and leaves any other
	 * child unplaced; x spans the free width, and y is centred on the row and clamped inside the
	 * view.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getTag() instanceof float[])) {
				continue;
			}
			float[] at = (float[]) child.getTag();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = (int) (at[0] * Math.max(0, right - left - w));
			int y = (int) (at[1] * (bottom - top) - h / 2f);
			y = Math.max(0, Math.min(y, bottom - top - h));
			child.layout(x, y, x + w, y + h);
		}
	}
}
