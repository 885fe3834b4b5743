/*
 * Shows the About screen: a back-only header titled 关于我们, plus the app's label and version name
 * read from the package manager. Tapping the left header area closes the screen through the app's
 * ActivityManager.
 */
package com.elderel.wenfex.user.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.elderel.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initView because every findViewById call there searches this
		// layout.
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(this);
		RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
		mRight.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("关于我们");
		ImageView mButton_left = (ImageView) findViewById(R.id.button_left);
		mButton_left.setImageResource(R.drawable.back);

		TextView app_name = (TextView) findViewById(R.id.app_name);
		TextView app_version = (TextView) findViewById(R.id.app_version);
		// getPackageInfo declares NameNotFoundException, and any exception caught here leaves both
		// TextViews showing whatever text the layout gives them.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			app_name.setText(getApplicationInfo().loadLabel(pm));
			// For example, a versionName of 1.2 is shown as 版本 1.2.
			app_version.setText("版本 " + pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			ActivityManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
}
