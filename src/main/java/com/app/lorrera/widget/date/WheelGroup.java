/*
 * Drives up to three option wheels, either as independent lists or as a linked hierarchy where
 * each lower list is picked by the indexes selected above it. setLinkedItems loads the wheels and
 * hides those without data. With linkage on, it adds listeners that rebuild lower wheels when an
 * upper one turns. setItems and setTwoLevelItems are one- and two-level shortcuts to it,
 * setThreeLists loads three unrelated lists, and getCurrentItems reads the three indexes back.
 */
package com.app.lorrera.widget.date;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class WheelGroup {

	private WheelView wv_option1;
	private WheelView wv_option2;
	private WheelView wv_option3;
	
	public WheelGroup(Context context, WheelView view1,WheelView view2, WheelView view3) {
		super();
		//初始化三个数据滚轮
		this.wv_option1 = view1;
		this.wv_option2 = view2;
		this.wv_option3 = view3;
		// Integer division runs first, so a 1920 px screen gives 16 * 3 = 48, a shorter row than
		// DateWheelHelper's height / 100 * 3.
		int textSize = (context.getResources().getDisplayMetrics().heightPixels) / 120 * 3;
		wv_option3.itemHeight = textSize;
		wv_option2.itemHeight = textSize;
		wv_option1.itemHeight = textSize;
	}

	/**
	 * Always three entries, including the indexes of hidden wheels.
	 */
	public int[] getCurrentItems() {
		int[] currentItems = new int[3];
		currentItems[0] = wv_option1.getCurrentItem();
		currentItems[1] = wv_option2.getCurrentItem();
		currentItems[2] = wv_option3.getCurrentItem();
		return currentItems;
	}
	public void setItems(ArrayList<String> options1Items,int currentWheelItem1) {
		setLinkedItems(options1Items, null, null, false, currentWheelItem1, 0);
	}
	
	/**
	 * A null second or third list hides that wheel; a null first list returns without changing any
	 * wheel.
	 */
	public void setThreeLists(
			ArrayList<String> options1Items,
			ArrayList<String> options2Items,
			ArrayList<String> options3Items,
			int currentWheelItem1,int currentWheelItem2,int currentWheelItem3) {
		
		// 条件校验
		if (options1Items == null) {
			return;
		}
		
		// 选项1
		wv_option1.setAdapter(new ArrayWheelAdapter(options1Items));// 设置选项1的数据
		wv_option1.setCurrentItem(currentWheelItem1);// 初始化时显示的数据
		
		// 选项2
		if (options2Items != null) {
			wv_option2.setAdapter(new ArrayWheelAdapter(options2Items));// 设置选项2的数据
			wv_option2.setCurrentItem(currentWheelItem2);// 初始化时显示的数据
		}else{
			wv_option2.setVisibility(View.GONE);
		}
		
		// 选项3
		if (options3Items != null) {
			wv_option3.setAdapter(new ArrayWheelAdapter(options3Items));// 设置选项3的数据
			wv_option3.setCurrentItem(currentWheelItem3);// 初始化时显示的数据
		}else{
			wv_option3.setVisibility(View.GONE);
		}
	}
	public void setTwoLevelItems(final ArrayList<String> options1Items,
			final ArrayList<ArrayList<String>> options2Items,boolean linkage,int currentWheelItem1,int currentWheelItem2) {
		setLinkedItems(options1Items, options2Items, null, linkage, currentWheelItem1, currentWheelItem2);
	}
	
	/**
	 * @param options1Items	第一个滚轮
	 * @param options2Items 第二个滚轮
	 * @param options3Items 第三个滚轮
	 * @param linkage 是否联动
	 */
	public void setLinkedItems(final ArrayList<String> options1Items,
			final ArrayList<ArrayList<String>> options2Items,
			final ArrayList<ArrayList<ArrayList<String>>> options3Items,
			boolean linkage,int currentWheelItem1,final int currentWheelItem2) {
		
		// 条件校验
		if (options1Items == null) {
			return;
		}
		
		// Width argument for the first wheel's adapter: 24 when it is the only wheel, 14 with two
		// levels, 4 with three.
		int wheelWidth = 24;
		if (options2Items == null) {
			wheelWidth = 24;
		}else{
			if (options3Items == null) {
				wheelWidth = 14;
			}else{
				wheelWidth = 4;
			}
		}
		// 选项1
		wv_option1.setAdapter(new ArrayWheelAdapter(options1Items,wheelWidth));// 设置选项1的数据
		wv_option1.setCurrentItem(currentWheelItem1);// 初始化时显示的数据
		
		// 选项2
		if (options2Items != null) {
			// options2Items is indexed by the first wheel's position, so it needs an entry for
			// every item in options1Items; with first index 2 the second wheel shows
			// options2Items.get(2).
			wv_option2.setAdapter(new ArrayWheelAdapter(options2Items.get(wv_option1.getCurrentItem()),10));// 设置选项2的数据
			wv_option2.setCurrentItem(currentWheelItem2);// 初始化时显示的数据
		}else{
			wv_option2.setVisibility(View.GONE);
		}
		
		// 选项3
		if (options3Items != null) {
			// The initial third-level list is the one at the first and second wheels' current
			// indexes.
			wv_option3.setAdapter(new ArrayWheelAdapter(options3Items.get(wv_option1.getCurrentItem()).get(wv_option2.getCurrentItem())));// 设置选项3的数据
			wv_option3.setCurrentItem(0);// 默认显示第一项
		}else{
			wv_option3.setVisibility(View.GONE);
		}
		
		
		// 联动监听器
		if (linkage) {
			if (options2Items != null) {
				// Refills the second wheel for the new first index. currentWheelItem2 is restored
				// only when the first wheel is back on currentWheelItem1, since that preselection
				// belongs to that parent; otherwise it starts at 0. The third wheel is then
				// rebuilt for the new pair at index 0.
				wv_option1.setOnWheelChangedListener(new OnWheelChangedListener() {
							@Override
							public void onChanged(WheelView wheel, int oldValue,int newValue) {
					            int opt1Select = wv_option1.getCurrentItem();
								wv_option2.setAdapter(new ArrayWheelAdapter(options2Items.get(opt1Select)));// 设置滚轮2
								if (currentWheelItem1 ==wv_option1.getCurrentItem()) {
									wv_option2.setCurrentItem(currentWheelItem2);
								} else {
									wv_option2.setCurrentItem(0);
								}
								// 如果有第三个滚轮，设置第三个滚轮，没有则不设.
								if (options3Items != null) {
									wv_option3.setAdapter(new ArrayWheelAdapter(
											options3Items.get(wv_option1.getCurrentItem()).get(
													wv_option2.getCurrentItem())));// 设置滚轮3
									wv_option3.setCurrentItem(0);
								}
							}
				});
			}
			
			if (options3Items != null) {
				// Refills the third wheel from the current pair of indexes and resets it to 0.
				wv_option2.setOnWheelChangedListener(new OnWheelChangedListener() {
							@Override
							public void onChanged(WheelView wheel, int oldValue,int newValue) {
								int opt1Select = wv_option1.getCurrentItem();
								int opt2Select = wv_option2.getCurrentItem();
								wv_option3.setAdapter(new ArrayWheelAdapter(options3Items.get(opt1Select).get(opt2Select)));
								wv_option3.setCurrentItem(0);
							}
				});
			}
		}
		
	}
}
