/*
 * Shows the followed-items screen with the shared header: a back button that closes the activity,
 * the right header action hidden, and the title set. The list view is looked up in initView.
 */
package com.elderel.wenfex.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.elderel.R;

/**
 * 我的关注
 * 
 */
public class UserAttetionActivity extends BaseActivity {
	private ListView mAttetion_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attetion_layout);
		initView();
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen through ActivityManager's finishActivity.
				ActivityManager.getAppManager().finishActivity();
			}
		});
		mAttetion_list = (ListView) findViewById(R.id.mAttetion_list);

		RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
		mRight.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("我的关注");
		ImageView mButton_left = (ImageView) findViewById(R.id.button_left);
		mButton_left.setImageResource(R.drawable.back);
	}

	private void setAdapter() {

	}

	@Override
	public void onClick(View v) {
		// No view id is handled here, so clicks routed to this method do nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

}
