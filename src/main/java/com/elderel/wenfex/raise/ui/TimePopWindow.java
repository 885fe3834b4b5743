package com.elderel.wenfex.raise.ui;

import android.widget.PopupWindow;

/**
 * K 线时间周期选择弹窗（KChartsActivity 只声明了字段）
 */
public class TimePopWindow extends PopupWindow {
}
