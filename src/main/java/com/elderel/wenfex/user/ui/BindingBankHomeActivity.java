/*
 * Collects a user's name, ID number, bank card, reserved phone and SMS code, and submits them to
 * bind the card. The bank and branch are picked on other screens: BindingBankActivity is opened
 * with request 100 and BranchActivity with request 101, and onActivityResult stores their picks by
 * result code. BankCode must be set before the branch screen can open, because BranchActivity
 * searches branches of that bank. sendCode checks the phone and posts it to BANK_NAME_SEND_CODE,
 * while TimeCount locks the send button for 60 seconds. The bind button runs checkBind, then posts
 * every field to SEND_BIND_BANK and closes the screen on success.
 */
package com.elderel.wenfex.user.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 绑定银行首页
 */
public class BindingBankHomeActivity extends BaseActivity{

    private EditText bankPhone;
    private EditText cardCode;
    private EditText userName;
    private EditText smsCode;
    private Button send_code;
    private EditText bankCard;
    private TextView bankName;
    private TextView bank_branch;
    private RelativeLayout breanchName;
    private Button bindBankButton;
    private RelativeLayout ortherBank;
    /**
     * Bank id returned by the bank picker; 0 means no bank chosen yet, which checkBind rejects and
     * which is sent to BranchActivity as its search scope.
     */
    private int BankCode;
    private String BankName;
    /**
     * Branch number from BranchActivity, stays null until a branch is picked; it is sent as
     * openBankNO.
     */
    private String branchCode;
    private String branchName;

    /**
     * Countdown shared by sendCode, which starts it, and onDestroy, which cancels it.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_bank);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        findViewById(R.id.head_left_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingBankHomeActivity.this.finish();
            }
        });
        userName = (EditText) findViewById(R.id.userName);
        cardCode = (EditText) findViewById(R.id.cardCode);
        bankPhone= (EditText) findViewById(R.id.bankPhone);
        smsCode= (EditText) findViewById(R.id.smsCode);
        bankCard= (EditText) findViewById(R.id.bankCard);
        bankName= (TextView) findViewById(R.id.bankName);
        bank_branch= (TextView) findViewById(R.id.bank_branch);
        send_code= (Button) findViewById(R.id.send_code);
        bindBankButton= (Button) findViewById(R.id.bindBankButton);
        ortherBank= (RelativeLayout) findViewById(R.id.ortherBank);
        breanchName= (RelativeLayout) findViewById(R.id.breanchName);

        send_code.setOnClickListener(this);
        bindBankButton.setOnClickListener(this);
        ortherBank.setOnClickListener(this);
        breanchName.setOnClickListener(this);

        // 60000 ms in total with a tick every 1000 ms gives a 60-second lock on the send button,
        // updated once per second.
        time=new TimeCount(60000,1000);
    }

    @TargetApi(16)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ortherBank:
                // onActivityResult ignores the request code and matches on result code, so a
                // result code of 100 from this screen is what marks a bank pick.
                startActivityForResult(new Intent(this,BindingBankActivity.class),100,null);
                break;
            case R.id.breanchName:
                // The branch screen opens only when the bank label is neither the placeholder text
                // nor blank, so this gate reads the label rather than BankCode.
                if((!bankName.getText().toString().equals("请选择银行卡"))&&(!StringUtil.isEmpty(bankName.getText().toString().trim())))
                {
                    Intent intent=new Intent(this,BranchActivity.class);
                    intent.putExtra("bankCode",BankCode);
                    startActivityForResult(intent,101,null);
                }else{
                    ToastManager.show(this,"请先选择银行分类");
                }

                break;
            case R.id.send_code:
                sendCode();
                break;
            case R.id.bindBankButton:
                sendBindBank();
                break;
        }
    }

    private void sendBindBank(){
        // The loading fragment is dismissed in both the success and the error callback.
        final LoadingFragment ld=LoadingFragment.getInitialize();
        // checkBind shows a toast for the first missing field and returns false, in which case no
        // request is sent.
        if(checkBind()){
            RequestParams rp=new RequestParams();
            rp.put("userId", SharedPreferencesManager.getUserId());
            rp.put("token", SharedPreferencesManager.getTOKEN());
            rp.put("verifyCode",smsCode.getText().toString());
            // The fund account parameter gets the same user id as userId.
            rp.put("firmFundAcc",SharedPreferencesManager.getUserId());
            rp.put("clientName", userName.getText().toString());
            // BankCode is an int and is sent as its decimal string, e.g. 3 becomes "3".
            rp.put("bankNo", String.valueOf(BankCode));
            rp.put("openBankNO",branchCode);
            Log.d("sendBindBank",String.valueOf(branchCode));
            rp.put("bankAccount", bankCard.getText().toString());
            rp.put("mobiNo",bankPhone.getText().toString());
            rp.put("certID", cardCode.getText().toString());
            IRequest.post(API.SEND_BIND_BANK, rp, new RequestListener() {
                @Override
                public void requestSuccess(String json) throws JSONException {
                    ld.dismiss();
                    Log.d("sendBindBank",json);
                    JSONObject obj=new JSONObject(json);
                    // The JSON success flag decides the outcome: true closes the screen, false
                    // shows the server's msg text and keeps the form.
                    if(obj.getBoolean("success")){
                        ToastManager.show(BindingBankHomeActivity.this,"操作成功");
                        finish();
                    }else{
                        ToastManager.show(BindingBankHomeActivity.this,obj.getString("msg"));
                    }
                }

                @Override
                public void requestError(VolleyError e) {
                    ld.dismiss();
                    ToastManager.show(BindingBankHomeActivity.this,"系统异常,稍后再试");
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 carries bankName and bankCode from the bank picker.
        if(resultCode==100){
            Log.d("onActivityResult",data.getStringExtra("bankName")+"--"+data.getIntExtra("bankCode",0));
            BankName=data.getStringExtra("bankName");
            // Defaults to 0 when the extra is absent. That value is passed to BranchActivity, and
            // checkBind refuses it as no bank chosen.
            BankCode=data.getIntExtra("bankCode",0);
            bankName.setText(BankName);
        }else if(resultCode==101){
            Log.d("onActivityResult",data.getStringExtra("branchCode")+"--"+data.getStringExtra("branchName"));
            branchCode=data.getStringExtra("branchCode");
            branchName=data.getStringExtra("branchName");
            bank_branch.setText(branchName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not keep changing the button after the screen is
        // destroyed.
        time.cancel();
    }

    private void sendCode(){
        // The trimmed phone is checked twice in order: empty first, then the format test in
        // LoginService.isMobileNO, and each failure returns before the timer starts.
        if(StringUtil.isEmpty(bankPhone.getText().toString().trim())){
            ToastManager.show(this,"请输入预留的手机号码");
            return;
        }else if(!LoginService.isMobileNO(bankPhone.getText().toString().trim())){
            ToastManager.show(this,"请输入正确的手机号码");
            return;
        }
        // The countdown starts before the request is sent, so the button stays locked for 60
        // seconds even if the request fails.
        time.start();

        RequestParams rp=new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        rp.put("sendTarget",bankPhone.getText().toString());
        IRequest.post(API.BANK_NAME_SEND_CODE, rp, new RequestListener() {
            @Override
            public void requestSuccess(String json) throws JSONException {
                Log.d("sendCode",json);
               JSONObject obj=new JSONObject(json);
                if(obj.getBoolean("success")){
                    ToastManager.show(BindingBankHomeActivity.this,"验证码已成功发送");
                }else{
                    ToastManager.show(BindingBankHomeActivity.this,"验证码获取失败");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                ToastManager.show(BindingBankHomeActivity.this,"系统异常,稍后再试");
            }
        });
    }



    /**
     *  绑定前验证信息
     * @return 信息是否完整
     */
    protected boolean checkBind(){
        // Fields are tested in a fixed order and only the first problem is reported; with both
        // name and ID number empty, only the name toast appears.
        boolean is = false;
        if (StringUtil.isEmpty(userName.getText().toString())) {
            ToastManager.show(this,  "真实姓名不能为空");
        }
        else if(StringUtil.isEmpty(cardCode.getText().toString())) {
            ToastManager.show(this, "身份证号码不能为空");
        }
        else if(BankCode==0) {
            ToastManager.show(this, "请先选择银行分类");
        }
        else if(StringUtil.isEmpty(bankCard.getText().toString())) {
            ToastManager.show(this, "银行卡号不能为空");
        }
        else if(StringUtil.isEmpty(smsCode.getText().toString())) {
            ToastManager.show(this, "验证码不能为空");
        }else{
            is = true;

        }
        return is;
    }



    /**
     * Drives the send button's look: grey and unclickable with a seconds count while running, blue
     * and clickable again when done.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            send_code.setTextColor(Color.parseColor("#ffffff"));
            send_code.setBackgroundColor(Color.parseColor("#2c9bf2"));
            Log.d("TIME_LOG", "重新发送");
            send_code.setText("重新获取验证码");
            send_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the fraction, so 42800 ms left shows as 42 seconds.
            Log.d("TIME_LOG", "(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
            // Clickable is set to false on every tick, so the button stays locked until onFinish
            // turns it back on.
            send_code.setClickable(false);
            send_code.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
            send_code.setTextColor(Color.parseColor("#444444"));
            send_code.setBackgroundColor(Color.parseColor("#d2d2d2"));

        }
    }

}
