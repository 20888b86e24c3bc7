/*
 * Collects a recharge amount, asks the server for a payment order through RedPacketLogic, then
 * hands the decrypted order to the WeChat payment helper. Only the WeChat radio choice triggers a
 * request. The activity stays open until a RechargeSuccessEvent arrives on EventBus, which closes
 * it. Along the way a static log text is built up and written with OALogUtil at each outcome.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.event.RedpacketSuccessEvent;
import com.priderix.android.model.RechargeEntity;
import com.priderix.android.model.response.RedpacketResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.CashierInputFilter;
import com.priderix.android.utility.OALogUtil;
import com.priderix.android.utility.PayUtils;
import com.priderix.android.utility.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "RechargeActivity";
    /**
     * Static, so its text outlives this activity instance: each recharge attempt and its result
     * are appended to it rather than replacing earlier text.
     */
    public static String message = "";
    private TextView tv_title;
    private EditText et_money;
    private RadioGroup rg_recharge;
    private Button btn_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recharge_activity);

        initView();

        // The check avoids registering twice, which EventBus rejects with an exception. onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setText("充值");
        rg_recharge = (RadioGroup) findViewById(R.id.recharge_activity_rg);
        et_money = (EditText) findViewById(R.id.recharge_activity_et_money);

        InputFilter[] filters = {new CashierInputFilter()};
        et_money.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_bt_back:     //返回
                finish();
                break;
            case R.id.recharge_activity_btn_recharge:   //充值
                // If any button other than rbtn_wechat is checked, or none at all, the recharge
                // button does nothing.
                switch (rg_recharge.getCheckedRadioButtonId()) {
                    case R.id.rbtn_wechat:  //微信
                        getMoney(et_money.getText().toString().trim());
                        break;
                }
                break;
        }
    }

    private void getMoney(String m) {
        // Only empty text and these exact zero spellings are rejected here. Any other text, such
        // as "0.5", is sent on to the server.
        if (m.isEmpty() || m.equals("0") || m.equals("0.0") || m.equals("0.00")) {
            Toast.makeText(RechargeActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
        } else {
            // The wait dialog is dismissed in both the success and the error callback.
            showWaitDialog("");
            message += "充值金额：";
            message += m;
            recharge(m);
        }
    }

    /**
     * 充值
     */
    private void recharge(String money) {
        RedPacketLogic logic = new RedPacketLogic(this) {
            @Override
            public void success(RequestBaseResult result) {
                message += ", 接口结果: ";
                message += result.msg;
                dismissDialog();
                // The response payload is AES-decrypted by Utils, then parsed as JSON into a
                // RechargeEntity. The result must be a RechargeResult or the cast fails.
                String r = Utils.decryptAES(((RedpacketResult.RechargeResult) result).getData());
                RechargeEntity entity = new Gson().fromJson(r, RechargeEntity.class);
                // The entity is also kept in the static PayUtils.entity before the payment is
                // started.
                PayUtils.entity = entity;
                PayUtils.WechatPay(getApplicationContext(), entity);
                OALogUtil.w(TAG, message);
            }

            @Override
            public void error(RequestBaseResult result) {
                message += ", 接口结果: ";
                message += result.msg;
                OALogUtil.w(TAG, message);
                showToast(result.msg);
                dismissDialog();
            }
        };
        logic.recharge(money);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onEventRechargeSuccess(RedpacketSuccessEvent.RechargeSuccessEvent e) {
        message += "---微信充值成功---";
        OALogUtil.w(TAG, message);
        finish();
    }
}
