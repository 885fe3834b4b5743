package com.elderel.wenfex.raise.kview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表格图的基类（还没有绘制内容）
 */
public class GridChart extends View implements IChart {

	public GridChart(Context context) {
		super(context);
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
