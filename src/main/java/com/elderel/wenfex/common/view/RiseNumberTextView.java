package com.elderel.wenfex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示一个数字的 TextView：withNumber 设数字，start 按格式显示并回调 EndListener。
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	public interface EndListener {
		void onEndFinish();
	}

	private float number;
	/** true 显示两位小数，false 显示整数 */
	private boolean decimal;
	private long duration;
	private EndListener mEndListener;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void start() {
		setText(RiseNumberUtils.format(decimal ? "##0.00" : "##0").format(number));
		if (mEndListener != null) {
			mEndListener.onEndFinish();
		}
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		return withNumber(number, true);
	}

	/** flag 为 true 时按两位小数显示 */
	@Override
	public RiseNumberTextView withNumber(float number, boolean flag) {
		this.number = number;
		this.decimal = flag;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		return withNumber(number, false);
	}

	@Override
	public void setOnEnd(EndListener callback) {
		mEndListener = callback;
	}
}
