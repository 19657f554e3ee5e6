/*
 * Links a ViewPager with a RadioGroup tab bar and an optional cursor image. The call order
 * matters: `addSlideRadioId` must register the tab buttons first (either found by id or inflated
 * from a list), `addCursor` is optional, and then `buildViewPager` sets the adapter, checks the
 * first tab and computes the per-tab pixel offset. Syncing runs both ways: checking a radio pages
 * the pager through `onCheckedChanged`, and selecting a page checks the radio at the same index
 * and animates the cursor. In inflated-tab mode, page selection also scrolls the
 * `HorizontalScrollView`. Page events go to the optional external listener before any internal
 * handling.
 */
package com.cydavio.library.common;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydavio.library.R;
import com.cydavio.library.adapter.FragmentViewPagerAdapter;
import com.cydavio.library.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager与RadioGroup、光标联动
 * <p>1、调用buildViewPager之前需先调用addSlideRadioId；</p>
 * <p>2、addSlideRadioId与RadioGroup搭配使用，适用于选中高亮显示及文字移动操作</p>
 * <p>3、addCursor与ImageView搭配使用，适用于光标移动操作</p>
 */
public class SlidePagerCommon implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener{

	private Activity mContext;
	/**
	 * Set only by the list-based `addSlideRadioId`, and used only when scrolling inflated tabs.
	 */
	HorizontalScrollView mScrollView;
	// 动画图片，单独通过一个img来滑动
	private ImageView mCursorIv;
	private ViewPager mSlidePager;
	private ViewPager.OnPageChangeListener mChangeListener;
	// 动画图片偏移量
	private int mOffset = 0;
	/**
	 * A radio's index in this list equals its pager page index; `onPageSelected` and
	 * `onCheckedChanged` both depend on this.
	 */
	private List<RadioButton> mSlideRadios = new ArrayList<RadioButton>();
	private List<View> mSlideViews = new ArrayList<View>();
	//最终view数目未知
	private boolean isUnkonwBtnNum = false;
	
	/**
	 * The page whose anchor the cursor currently sits at, used as the start of the next animation.
	 */
	private int lastIndex = 0;

	public SlidePagerCommon(Activity context) {
		this.mContext = context;
	}

	/**
	 * 为RadioGroup添加滑动属性,同一RadioGroup只需添加一次,与buildViewPager同时使用
	 * 
	 * @param radioGroup 父组件
	 */
	public void addSlideRadioId(RadioGroup radioGroup, Integer... resIds) {
		// Radios are appended in the order of `resIds`, which defines the page mapping.
		// `findViewById` looks in the activity's layout.
		radioGroup.setOnCheckedChangeListener(this);
		isUnkonwBtnNum = false;
		for (Integer resId : resIds) {
			if (mSlideRadios.contains(resId)) {
				throw new IllegalArgumentException("the same to tag for resId");
			}
			RadioButton radioButton = (RadioButton) mContext.findViewById(resId);
			mSlideRadios.add(radioButton);
			mSlideViews.add(radioButton);
		}
	}

	/**
	 * 通过View的个数固定为RadioButton
	 * 
	 * @param radioGroup 父组件
	 * @param routes 框度集合（框度：例如\'首页\'、\'新闻\'）
	 * @param scrollView ScrollView
	 * */
	public void addSlideRadioId(RadioGroup radioGroup,
			List<Repository> routes, HorizontalScrollView scrollView) {
		radioGroup.setOnCheckedChangeListener(this);
		isUnkonwBtnNum = true;
		this.mScrollView = scrollView;
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab gets a fifth of the screen width. For example, 1080 px gives 216 px per tab, so
		// at most five are visible before scrolling.
		mOffset = (dm.widthPixels / 5);// 计算最多展示五个

		for (int i = 0; i < routes.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.radiobutton_layout, null);
			RadioButton radioButton = (RadioButton) view
					.findViewById(R.id.radio_btn);
			radioButton.setText(routes.get(i).name);
			// The id is set to the tab's index, so `onCheckedChanged` maps `checkedId` i back to
			// page i.
			radioButton.setId(i);
			radioGroup.addView(radioButton, mOffset, ViewGroup.LayoutParams.MATCH_PARENT);
			mSlideRadios.add(radioButton);
		}
	}

	/**
	 * Throws if no radios are registered. Checking the first radio fires `onCheckedChanged` (if it
	 * was not already checked), which pages to 0; `mSlidePager` is set before that so the call
	 * works.
	 */
	public void buildViewPager(FragmentManager fm, ViewPager viewGroup,
			Fragment... childFragments) {
		this.mSlidePager = viewGroup;
		isUnkonwBtnNum = false;
		if (mSlideRadios.size() == 0) {
			throw new IllegalArgumentException(
					"build views fail, please checked!");
		}
		mSlidePager.setAdapter(new FragmentViewPagerAdapter(fm, childFragments));
		mSlidePager.setOnPageChangeListener(this);
		// 设置默认第一个选中
		mSlideRadios.get(0).setChecked(true);
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, 1080 px and 3 fragments gives an offset of 360. An empty `childFragments`
		// array divides by zero and throws `ArithmeticException`.
		mOffset = (dm.widthPixels / childFragments.length);
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		if (this.mCursorIv != null) {
			mCursorIv.setImageMatrix(matrix);
		}
	}

	/**
	 * 装载一组子View, 并为分页添加动画
	 * 
	 * @param viewGroup
	 *            父布局容器
	 * @param childViews
	 *            子布局
	 */
	public void buildViewPager(ViewPager viewGroup, View... childViews) {
		// Same steps as the fragment variant, using `ViewPagerAdapter` with plain views.
		this.mSlidePager = viewGroup;
		isUnkonwBtnNum = false;
		if (mSlideRadios.size() == 0) {
			throw new IllegalArgumentException(
					"build views fail, please checked!");
		}
		mSlidePager.setAdapter(new ViewPagerAdapter(childViews));
		mSlidePager.setOnPageChangeListener(this);
		// 设置默认第一个选中
		mSlideRadios.get(0).setChecked(true);
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mOffset = (dm.widthPixels / childViews.length);
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		if (this.mCursorIv != null) {
			mCursorIv.setImageMatrix(matrix);
		}
	}

	/**
	 * 装载一组子View, 并为分页添加动画
	 * 
	 * @param viewGroup
	 *            父布局容器
	 * @param childViews
	 *            子布局
	 */
	public void buildViewPager(ViewPager viewGroup, List<View> childViews) {
		this.mSlidePager = viewGroup;
		// Switches to inflated-tab mode for `onPageSelected`.
		isUnkonwBtnNum = true;
		if (mSlideRadios.size() == 0) {
			throw new IllegalArgumentException(
					"build views fail, please checked!");
		}
		mSlidePager.setAdapter(new ViewPagerAdapter(childViews));
		mSlidePager.setOnPageChangeListener(this);
		// 设置默认第一个选中
		mSlideRadios.get(0).setChecked(true);
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Divides by a fixed 4 rather than the list size (1080 gives 270). This overwrites the
		// one-fifth offset set by the list-based `addSlideRadioId`, which `unkonwSlideCursor` uses
		// when scrolling.
		mOffset = (dm.widthPixels / 4);
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		if (this.mCursorIv != null) {
			mCursorIv.setImageMatrix(matrix);
		}
	}

	/**
	 * Sets only the cursor; `mSlideViews` keeps whatever `addSlideRadioId` put into it.
	 */
	public void addCursor(ImageView cursorIv) {
		this.mCursorIv = cursorIv;
	}

	/**
	 * 换栏光标移动动画
	 * 
	 * @param cursorIv
	 *            光标动画图片
	 * @param views
	 *            光标移动到间距的对应的 view 可为RadioButton、TextView、View等
	 */
	public void addCursor(ImageView cursorIv, final View... views) {
		this.mCursorIv = cursorIv;
		// Replaces the cursor anchors, so the cursor follows these views instead of the radios.
		mSlideViews.clear();
		for (final View view : views) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view's index is looked up at click time, and clicking pages to that
					// index.
					mSlidePager.setCurrentItem(mSlideViews.indexOf(view), true);
				}
			});
			mSlideViews.add(view);
		}
	}

	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener changeListener) {
		this.mChangeListener = changeListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mChangeListener != null) {
			mChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mChangeListener != null) {
			mChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int select) {
		if (mChangeListener != null) {
			mChangeListener.onPageSelected(select);
		}
		mSlideRadios.get(select).setChecked(true);
		if (isUnkonwBtnNum) {
			unkonwSlideCursor(select);
		} else {
			slideCursor(select);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Pages to the first radio whose id matches; if none matches, the pager is left unchanged.
		for (int i = 0; i < mSlideRadios.size(); i++) {
			if (mSlideRadios.get(i).getId() == checkedId) {
				mSlidePager.setCurrentItem(i, true);
				break;
			}
		}
	}

	/**
	 * 底部状态改变
	 */
	private void slideCursor(int select) {
		// The from-x is the previous anchor's left edge. Page 0 animates to x=0 rather than to its
		// view's left. `fillAfter` keeps the cursor at its end position after the 250 ms
		// animation.
		if (mCursorIv != null) {
			Animation animation = null;
			if (select == 0) {
				animation = new TranslateAnimation(mSlideViews.get(lastIndex)
						.getLeft(), 0, 0, 0);
			} else if (select == mSlideViews.size() - 1) {
				animation = new TranslateAnimation(mSlideViews.get(lastIndex)
						.getLeft(), mSlideViews.get(select).getLeft(), 0, 0);
			} else {
				animation = new TranslateAnimation(mSlideViews.get(lastIndex)
						.getLeft(), mSlideViews.get(select).getLeft(), 0, 0);
			}
			lastIndex = select;
			animation.setFillAfter(true);
			animation.setDuration(250);
			this.mCursorIv.startAnimation(animation);
		}
	}

	/**
	 * 底部状态改变
	 */
	private void unkonwSlideCursor(int select) {
		// Scrolling happens only when a cursor is set.
		if (mCursorIv != null) {
			Animation animation = null;
			if (select == 0) {
				this.mScrollView.smoothScrollTo(
						mSlideRadios.get(select).getLeft(), 0);
				animation = new TranslateAnimation(mSlideRadios.get(lastIndex)
						.getLeft(), 0, 0, 0);
			} else if (select == mSlideRadios.size() - 1) {
				// Scrolling to the last tab's right edge is clamped by the scroll view to its
				// maximum.
				this.mScrollView.smoothScrollTo(
						mSlideRadios.get(select).getRight(), 0);
				animation = new TranslateAnimation(mSlideRadios.get(lastIndex)
						.getLeft(), mSlideRadios.get(select).getLeft(), 0, 0);
			} else {
				// From index 2 on, the view scrolls to the left edge of the tab two places back
				// plus half an offset. With 216 px tabs and `select` 4, that is 432 + 108 = 540,
				// so two tabs stay visible before the selected one.
				if (select >= 2) {
					this.mScrollView.smoothScrollTo(
							mSlideRadios.get(select - 2).getLeft() + mOffset / 2, 0);
				} else {
					// first
					this.mScrollView.smoothScrollTo(
							mSlideRadios.get(0).getLeft(), 0);
				}
				animation = new TranslateAnimation(mSlideRadios.get(lastIndex)
						.getLeft(), mSlideRadios.get(select).getLeft(), 0, 0);
			}
			lastIndex = select;
			animation.setFillAfter(true);
			animation.setDuration(250);
			this.mCursorIv.startAnimation(animation);
		}
	}

	public int getCurrentSelectId() {
		// Requires `buildViewPager` to have run first, since that is what sets `mSlidePager`.
		return this.mSlidePager.getCurrentItem();
	}
}
