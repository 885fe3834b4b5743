/*
 * Shows one trade passed in as the serializable "trades" extra, which TransactionDetailsActivity
 * sets when a list row is tapped. initView binds the header and text views, then initData fills
 * them from the Trades object.
 */
package com.elderel.wenfex.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.model.Trades;

import java.text.SimpleDateFormat;

public class TradingDetailActivity extends BaseActivity {
	private Trades mTrades;
	private TextView price,name,project_type,bank_name,time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reades_detail_laytou);
		// initData dereferences this object, so the extra must be present when the screen starts.
		mTrades = (Trades) getIntent().getSerializableExtra("trades");
		initView();
		initData();
	}

	private void initView() {

		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityManager.getAppManager().finishActivity();
			}
		});

		RelativeLayout head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		head_right_click.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("交易详情");
		ImageView mImages = (ImageView) findViewById(R.id.button_left);
		mImages.setImageResource(R.drawable.back);
		price = (TextView) findViewById(R.id.price);
		name = (TextView) findViewById(R.id.name);
		project_type = (TextView) findViewById(R.id.project_type);
		bank_name = (TextView) findViewById(R.id.bank_name);
		time = (TextView) findViewById(R.id.time);

	}

	private void initData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// getTime holds epoch milliseconds as text; it is trimmed and parsed, then formatted in
		// the device's default time zone.
		String dateString = formatter.format(Long.parseLong(mTrades.getTime().trim()));
		// Side "BUY" gets a plus sign and 买入, and any other side gets a minus and 卖出, e.g. price
		// "12.5" shows as "+12.5" or "-12.5".
		price.setText(mTrades.getSide().equals("BUY")?"+"+mTrades.getPrice():"-"+mTrades.getPrice());
		name.setText(mTrades.getProductName());
		time.setText(dateString);
		project_type.setText(mTrades.getSide().equals("BUY")?"买入":"卖出");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){

		}
	}
}
