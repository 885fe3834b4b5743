/*
 * Lists banks from the bank_names resource array. On a tap, it returns the chosen name and the
 * matching code from bank_codes with result code 100, then closes. The back button closes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.elderel.R;

/**
 * 选择银行: 返回 resultCode 100, bankName 与 bankCode
 */
public class BindingBankActivity extends BaseActivity {

	/**
	 * bankNames and bankCodes are parallel arrays where entry i of each describes the same bank,
	 * so the two resource arrays must keep the same order and length.
	 */
	private String[] bankNames;
	private int[] bankCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_bank);
		initView();
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(this);
		RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
		mRight.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("选择银行");
		ImageView mButton_left = (ImageView) findViewById(R.id.button_left);
		mButton_left.setImageResource(R.drawable.back);

		bankNames = getResources().getStringArray(R.array.bank_names);
		// Codes are read as ints, so the bankCode extra is an int and the caller must read it with
		// getIntExtra.
		bankCodes = getResources().getIntArray(R.array.bank_codes);

		ListView bank_list = (ListView) findViewById(R.id.bank_list);
		bank_list.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_binding_bank, bankNames));
		bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// For example, tapping row 2 returns bankNames[2] and bankCodes[2]; if the codes
				// array were shorter than the names, those extra rows would throw
				// ArrayIndexOutOfBoundsException.
				intent.putExtra("bankName", bankNames[position]);
				intent.putExtra("bankCode", bankCodes[position]);
				// The result code is 100, not RESULT_OK (-1), so a caller that compares against
				// RESULT_OK will not match it.
				setResult(100, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		default:
			break;
		}
	}
}
