package com.elderel.wenfex.common.volley.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 加载框：一个共用的 DialogFragment，显示一个带文字的进度框。
 */
public class LoadingFragment extends DialogFragment {
	private static LoadingFragment instance;
	private String msg = "加载中...";
	private boolean dismissed;

	/** 共用的实例；没有或者已经在别处显示时新建一个 */
	public static LoadingFragment getInitialize() {
		if (instance == null || instance.getFragmentManager() != null) {
			instance = new LoadingFragment();
		}
		return instance;
	}

	public void setMsg(String msg) {
		this.msg = msg;
		Dialog dialog = getDialog();
		if (dialog instanceof ProgressDialog) {
			((ProgressDialog) dialog).setMessage(msg);
		}
	}

	/** 界面重建时恢复出来的加载框没有请求会来关它，直接关掉 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		dismissed = false;
		super.show(manager, tag);
	}

	/**
	 * 没有显示过、已经关过或已经移除时什么也不做（support-v4 的 dismiss 要用 getFragmentManager()）。
	 * support-v4 r7 没有 dismissAllowingStateLoss：onDismiss 以允许丢失状态的方式移除，
	 * 所以 Activity 已停止时答复才到也能关。
	 */
	@Override
	public void dismiss() {
		if (dismissed || getFragmentManager() == null) {
			return;
		}
		dismissed = true;
		onDismiss(getDialog());
	}
}
