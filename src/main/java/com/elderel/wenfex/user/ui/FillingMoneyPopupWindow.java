/*
 * Shows the recharge instructions in a focusable popup that closes from its close button or from a
 * touch outside it.
 */
package com.elderel.wenfex.user.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elderel.wenfex.elderel.R;

/**
 * 充值说明弹出框
 */
public class FillingMoneyPopupWindow extends PopupWindow {

	private View conentView;

	public FillingMoneyPopupWindow(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root belongs to nothing until
		// setContentView hands it to the popup.
		conentView = inflater.inflate(R.layout.popup_filling_money, null);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// On Android, outside touches dismiss a PopupWindow only when a background drawable is
		// also set, which is why a transparent one follows.
		this.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为透明
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		conentView.findViewById(R.id.button_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
