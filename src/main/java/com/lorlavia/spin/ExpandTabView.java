/*
 * A horizontal bar of toggle buttons, one for each panel passed to setValue, in which at most one
 * panel is open at a time, shown in a PopupWindow below the bar. selectPosition holds the open
 * index, or -1 when nothing is open. showPopup and onPressBack keep that index, the checked button
 * and the popup in step. Every panel must implement ViewBaseAction, which receives the show and
 * hide calls.
 */
package com.lorlavia.spin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.belvirix.Agriculture.R;

import java.util.ArrayList;

/**
 * 下拉筛选栏：每个标签点开时在下方弹出它的面板
 */
public class ExpandTabView extends LinearLayout {
	private ArrayList<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> views;
	private PopupWindow popupWindow;
	private int selectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * textArray needs at least as many entries as viewArray, because every button takes its title
	 * by the same index.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		views = viewArray;
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton button = (ToggleButton) LayoutInflater.from(getContext()).inflate(
					R.layout.toggle_button, this, false);
			addView(button);
			toggleButtons.add(button);
			setTitle(textArray.get(i), i);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点开的标签再点一次就收起
					boolean open = selectPosition != position;
					onPressBack();
					if (open) {
						showPopup(position);
					}
				}
			});
		}
	}

	private void showPopup(int position) {
		selectPosition = position;
		toggleButtons.get(position).setChecked(true);
		// A new PopupWindow is built on every open; onPressBack has already dismissed any earlier
		// one.
		popupWindow = new PopupWindow(views.get(position), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((ViewBaseAction) views.get(position)).show();
		popupWindow.showAsDropDown(this);
	}

	/**
	 * 收起打开的面板，有面板打开时返回true
	 */
	public boolean onPressBack() {
		if (selectPosition < 0) {
			return false;
		}
		popupWindow.dismiss();
		((ViewBaseAction) views.get(selectPosition)).hide();
		toggleButtons.get(selectPosition).setChecked(false);
		selectPosition = -1;
		return true;
	}

	public String getTitle(int index) {
		return toggleButtons.get(index).getText().toString();
	}

	public void setTitle(String title, int index) {
		ToggleButton button = toggleButtons.get(index);
		button.setTextOn(title);
		button.setTextOff(title);
		button.setText(title);
	}
}
