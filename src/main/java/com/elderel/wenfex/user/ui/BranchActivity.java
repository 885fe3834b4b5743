/*
 * Lets the user search the branches of the bank whose code arrives in the "bankCode" extra, and
 * returns the chosen one. Each edit of the search box posts the bank code and the current text to
 * BANK_NAME. A successful response is parsed with fastjson into a BankRoot, kept in mBankRoot and
 * shown in the list, or the empty view is shown instead. Tapping a row sends back branchName and
 * branchCode with result code 101 and closes the screen. Nothing is loaded until the first edit of
 * the search box.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.model.Bank;
import com.elderel.wenfex.user.model.BankRoot;

import org.json.JSONException;

/**
 * 功能描述: 银行支行选择
 */
public class BranchActivity extends BaseActivity {

    private RelativeLayout head_left_click,head_right_click;
    private EditText bank_name;
    /**
     * Read from the intent with 0 as the default when the extra is missing.
     */
    private int BankCode;
    private LinearLayout notData;
    /**
     * Last successful search response; the list adapter and the item click both read its result
     * list, so row positions line up.
     */
    private BankRoot mBankRoot;
    private ListView list_branch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch);
        initView();
    }

    private void initView(){
        BankCode=getIntent().getIntExtra("bankCode",0);
        notData= (LinearLayout) findViewById(R.id.notData);
        list_branch= (ListView) findViewById(R.id.list_branch);
        head_left_click= (RelativeLayout) findViewById(R.id.head_left_click);
        head_right_click= (RelativeLayout) findViewById(R.id.head_right_click);
        bank_name= (EditText) findViewById(R.id.bank_name);
        head_left_click.setOnClickListener(this);
        head_right_click.setOnClickListener(this);
        bank_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit issues a new search with the full current text. Each successful
                // response replaces mBankRoot and the list, so the latest one to arrive wins.
                loadBankName(bank_name.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The position indexes the same result list that was given to the current adapter.
                intent.putExtra("branchName",mBankRoot.getResult().get(position).getBankName());
                intent.putExtra("branchCode", mBankRoot.getResult().get(position).getBankNo());
                // 101 is the result code that BindingBankHomeActivity matches to read the branch.
                setResult(101,intent);
                finish();
            }
        });
    }

    /**
     * 加载银行支行名称
     */
    private void loadBankName(String name){
        RequestParams rp=new RequestParams();
        // The bank code goes out as a string, e.g. 0 when no code was passed.
        rp.put("bank", String.valueOf(BankCode));
        rp.put("subbranch", name);
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        Log.d("loadBankName", BankCode + "--" + name);
        IRequest.post(API.BANK_NAME, rp, new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                Log.d("loadBankName",json);
                BankRoot root= JSON.parseObject(json,BankRoot.class);
                // When success is false, a toast is shown and mBankRoot and the list keep their
                // previous contents.
                if(root.isSuccess()){
                    mBankRoot=root;
                    // A null or empty result hides the list and shows the no-data view.
                    if(mBankRoot.getResult()!=null&&mBankRoot.getResult().size()>0){
                        notData.setVisibility(View.GONE);
                        list_branch.setVisibility(View.VISIBLE);
                        // A new adapter is built for each response, with each row showing the
                        // branch's bank name.
                        list_branch.setAdapter(new CommonAdapter<Bank>(BranchActivity.this,R.layout.branch_item_layout,mBankRoot.getResult()) {
                            @Override
                            public void convert(ViewHolder helper, Bank item) {
                                helper.setText(R.id.branch_name,item.getBankName());
                            }
                        });
                    }else{
                        notData.setVisibility(View.VISIBLE);
                        list_branch.setVisibility(View.GONE);
                    }
                }else{
                    ToastManager.show(BranchActivity.this, "系统繁忙，请稍候重试");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                ToastManager.show(BranchActivity.this, "系统繁忙，请稍候重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left header closes the screen; clicks from any other view do nothing here.
        switch (v.getId()){
            case R.id.head_left_click:
                finish();
                break;
        }
    }
}
