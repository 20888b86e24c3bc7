/*
 * Opens a red packet in a floating screen, or takes a reward payment when receiverType is 4.
 * onCreate first requires the saved card flag. It then checks the payment password state for a
 * reward, goes straight to the detail screen for a type-3 packet whose hostID equals pullID, or
 * otherwise asks the server for the packet status. Password and status checks feed createDialog,
 * which stores a RedPacketDialog.Builder in dialog; its buttons drive receiveHB, detailHB and
 * postReward, which read and update that shared builder. A successful grab returns the packet
 * identifiers to the caller and hands the raw response to GrabRedDetailActivity.
 */
package com.priderix.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.fjykt.pwd.view.PwdDialog;
import com.google.gson.Gson;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.event.WorkRingPointEvent;
import com.priderix.android.model.ReceiveHBResultEntity;
import com.priderix.android.model.StatusHBResultEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.WorkRingDetailResult;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.CustomAlertDialog;
import com.priderix.android.view.RedPacketDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenHongBaoActivity extends BaseActivity {
    public final String TAG = "OpenHongBaoActivity";
    /**
     * The handler finishes the activity on this what code; it is handed to the RedPacketDialog
     * constructed in createDialog.
     */
    public static final int dismiss = 2001;
    public static final int detailCode = 3001;
    private RedPacketDialog.Builder dialog;
    private String packetID;
    private int hostID;
    private int pullID;
    private String receiverID;
    /**
     * receiverType from the intent: 4 selects the reward flow and 3 may skip the status request; a
     * missing extra gives 0.
     */
    private int type;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case dismiss:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭与打开过度动画
        this.overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
        setContentView(R.layout.activity_float);
        isNeedLogin = false;

        // Tapping the rl_bg background view closes the screen.
        findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        packetID = getIntent().getStringExtra("redPacketID");
        hostID = getIntent().getIntExtra("hostID", 0);
        pullID = getIntent().getIntExtra("pullID", 0);
        receiverID = getIntent().getStringExtra("receiverID");
        type = getIntent().getIntExtra("receiverType", 0);
        // A value of 0, which is also the default when nothing was saved, only shows the no-card
        // message and sends no request.
        int is = this.getSaveIntData("RED_PACKET_IS_CARD", 0);
        if (is == 0) {
            showConfirmFinishDialog(this.app.getString(R.string.red_packet_no_card));
        } else {
            showWaitDialog("");
            if (type == 4){
                checkPWD();
            } else {
                boolean isUserI = false;
                // When hostID equals pullID on a type-3 packet, detailHB opens the detail screen
                // at once without asking for status.
                if (hostID == pullID) {
                    isUserI = true;
                }
                if (type == 3) {
                    if (isUserI) {
                        detailHB("");
                    } else {
                        statusHB();
                    }
                } else {
                    statusHB();
                }
            }
        }

    }

    private void checkPWD() {
        RedPacketLogic logic = new RedPacketLogic(app) {
            @Override
            public void success(RequestBaseResult result) {
                dismissDialog();
                if (result != null){
                    Log.log(TAG,"result: " + result.error);
                    // Error 100032 leads to the password-setup prompt with the server's message
                    // and 100033 to the no-card message; any other value builds a synthetic status
                    // with code 4, which makes createDialog call setReward.
                    if (result.error==100032){
                        pwdSetting(app,result.msg);
                    } else if(result.error == 100033) {
                        showConfirmDialog(app.getString(R.string.red_packet_no_card));
                    } else {
                        StatusHBResultEntity status = new StatusHBResultEntity();
                        status.code = 4;
                        status.title = "打赏";
                        createDialog(status);
                    }
                }
            }
            @Override
            public void error(RequestBaseResult result){
                dismissDialog();
                showConfirmDialog(result.msg);
            }
        };
        logic.checkPWD();
    }

    public void pwdSetting(Context context,String msg) {
        showAlertDialog(false,null,msg,new String[]{app.getString(R.string.text_cancel),app.getString(R.string.text_ok)},new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                finish();
            }

            @Override
            public void neutralButtonClick() {
                // The setup page address comes from the RED_PACKET_CARD_PASS entry of the TAHOE_SP
                // preferences; when it is empty nothing is opened, and the screen finishes either
                // way.
                SharedPreferences sharedPre = TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0);
                final String url = sharedPre.getString("RED_PACKET_CARD_PASS", "");
                if (!url.isEmpty()) {
                    Intent intent = new Intent(OpenHongBaoActivity.this, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", url);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }
    private void statusHB() {
        JSONObject obj = new JSONObject();
        try {
            // The request body is a JSON object with the single key packet_id.
            obj.accumulate("packet_id", packetID);
        } catch (JSONException e) {e.printStackTrace();}
        RedPacketLogic logic = new RedPacketLogic(app) {
            @Override
            public void statusSuccess(StatusHBResultEntity result) {
                dismissDialog();
                // Only a msg equal to "ok" builds the dialog; the status code then decides how
                // createDialog sets it up.
                if (result.msg.equals("ok")) {
                    createDialog(result);
                } else {
                    dealErrorMsg("", result, true);
                }
            }

            @Override
            public void error(RequestBaseResult result) {
                super.error(result);
                dealErrorMsg("", result, true);
            }
        };
        logic.statusHB(obj.toString());
    }

    public void receiveHB() {
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("packet_id", packetID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RedPacketLogic logic = new RedPacketLogic(app) {
            @Override
            public void receivedSuccess(String result) {
                ReceiveHBResultEntity resultEntity = new ReceiveHBResultEntity();
                resultEntity = new Gson().fromJson(result, ReceiveHBResultEntity.class);
                // msg "ok" with code 0 is a successful grab: resultIM sets the activity result
                // before detailHB finishes the screen, so the caller receives RESULT_OK.
                if (resultEntity.msg.equals("ok")) {
                    if (resultEntity.code == 0) {
                        resultIM();
                        detailHB(result);
                    } else {
                        switch (resultEntity.code) {
                            // For 200002 the amount text is read from the raw "data" field; a
                            // missing value, a literal "null" or a JSONException shows empty
                            // content.
                            case 200002:
                                try {
                                    JSONObject object = new JSONObject(result);
                                    String money = object.getString("data");
                                    if (TextUtils.isEmpty(money) || money.equals("null")) {
                                        money = "";
                                    }
                                    dialog.setContent(money);
                                } catch (JSONException e) {
                                    dialog.setContent("");
                                    e.printStackTrace();
                                }
                                break;
                            case 200003:
                                // For 200003 the parsed money is shown with the 元 suffix, so
                                // "8.88" becomes "8.88元"; an empty or "null" value shows nothing.
                                if (!TextUtils.isEmpty(resultEntity.money) && !resultEntity.money.equals("null")) {
                                    dialog.setContent(resultEntity.money + "元");
                                } else {
                                    dialog.setContent("");
                                }
                                break;
                        }
                        // Every non-zero code reaches this point; codes without a case keep the
                        // dialog's previous content.
                        dialog.stop();
                        dialog.onGrabFailed();
                    }
                } else {
                    // A msg other than "ok" is shown as the dialog text itself.
                    dialog.stop();
                    dialog.setContent(resultEntity.msg);
                    dialog.onGrabFailed();
                }
            }
            @Override
            public void error(RequestBaseResult result) {
                super.error(result);
                dealErrorMsg("", result, true);
            }
        };
        logic.receiveHB(obj.toString());
    }

    private void detailHB(String detail) {
        if (dialog != null) {
            dialog.close();
        }
        // 领取红包
        Intent intent = new Intent(this, GrabRedDetailActivity.class);
        // packetID must be a decimal integer string, since parseInt throws NumberFormatException
        // otherwise; detail is the raw grab response, or empty when nothing was just grabbed.
        intent.putExtra("redPacketID", Integer.parseInt(packetID));
        intent.putExtra("redPacketDetail", detail);
        startActivity(intent);
        // Finishing removes this floating screen, so Back from the detail screen returns to the
        // caller.
        finish();
    }

    private void resultIM() {
        // 返回IM消息详情回传数据
        Intent intent = new Intent();
        intent.putExtra("hostID", hostID);
        intent.putExtra("redPacketID", packetID);
        intent.putExtra("receiverID", receiverID);
        intent.putExtra("receiverType", type);
        // Reached only after a successful grab, before detailHB finishes the screen.
        setResult(RESULT_OK, intent);
    }

    /**
     * 发送打赏文章
     */
    public void postReward() {
        try {
            // The amount is parsed before the password dialog opens, so a blank or non-numeric
            // entry throws here and the catch shows the exception text in a confirm dialog.
            float reward = Float.parseFloat(dialog.edit_reward.getText().toString());
            String tel = this.getSaveStringData("RED_PACKET_TEL", "");
            // The stored uid goes through Utils.decryptAES before it is passed, together with the
            // saved phone number, to PwdDialog.
            String uid = Utils.decryptAES(getSaveStringData("RED_PACKET_UID", ""));
            Log.log(TAG,"show pwd dialog");
            new PwdDialog(this).builder(tel, uid).setOnDetermineClick(
                    new PwdDialog.CallBack() {
                        @Override
                        public void OnDetermineClick(String password) {
                            // sendArticle runs only after the user confirms a password in
                            // PwdDialog.
                            sendArticle(password);
                        }
                    }).show();
        }catch (Exception e){
            e.printStackTrace();
            showConfirmDialog(e.toString());
        }
    }

    private void sendArticle(String pwd) {
        // The amount is read again from the dialog field at confirmation time, so any edit made
        // while the password dialog was open is what gets sent.
        final float newReward = Float.parseFloat(dialog.edit_reward.getText().toString());
        showWaitDialog("");
        RedPacketLogic logic = new RedPacketLogic(app) {
            @Override
            public void sendArticleSuccess( String response) {
                dismissDialog();
                if (dialog != null) {
                    dialog.close();
                }
                WorkRingDetailResult result = new WorkRingDetailResult();
                result = new Gson().fromJson(response, WorkRingDetailResult.class);
                // Only a parsed response whose msg is "ok" is posted as a WorkRingPointEvent on
                // the default EventBus; the dialog has already been closed either way.
                if (result != null && result.msg.equals("ok")) {
                    EventBus.getDefault().post(new WorkRingPointEvent(result));
                }
            }

            @Override
            public void error( RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg("", result, false);
            }
        };
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("pass", pwd);
            // article_id comes from the launching intent and is 0 when absent; money is the parsed
            // float, for example 5.0 for an entry of 5.
            obj.accumulate("article_id", getIntent().getIntExtra("article_id",0));
            obj.accumulate("money", newReward);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logic.sendArticle(obj.toString());
    }
    private void createDialog(StatusHBResultEntity status) {
        RedPacketDialog builder = new RedPacketDialog(this, handler);
        dialog = new RedPacketDialog.Builder(this);
        // Codes 0, 200001 and 200002 take the dialog type from the status and 100036 forces type
        // 0; other codes, such as the reward code 4 or 200003, leave it unset.
        switch (status.code) {
            case 0:
            case 200001:
            case 200002:
                dialog.setTypeContent(status.type);
                break;
            case 100036:
                dialog.setTypeContent(0);
                break;
        }
        // In the reward flow hostID is used as the contact id directly; otherwise it is looked up
        // with getIMKEYContact and that contact's id is used.
        if (type == 4){
            dialog.setContact(hostID);
        } else {
            Contact hostUser = new Contact();
            ContactDao dao = new ContactDao(getApplicationContext());
            hostUser = dao.getIMKEYContact(hostID);
            dialog.setContact(hostUser.id);
        }

        // Close closes the dialog and finishes the screen, Open calls dialog.open() and then
        // receiveHB, Look goes to details, and Reward starts the password flow.
        dialog.setTitle(status.title)
                .setCloseButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.close();
                        finish();
                    }
                })
                .setOpenButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.open();
                        receiveHB();
                    }
                })
                .setLookButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        detailHB("");
                    }
                })
                .setRewardButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        postReward();
                    }
                })
                .build()
                .show(this);

        // Applied after show: 100036, 200001 and 200002 show status.data as a failed grab, 200003
        // shows status.money plus 元, 4 switches to reward input, and 0 leaves the dialog as built.
        switch (status.code) {
            case 100036:
            case 200001:
            case 200002:
                dialog.setContent(status.data);
                dialog.onGrabFailed();
                break;
            case 200003:
                dialog.setContent(status.money + "元");
                dialog.onGrabFailed();
                break;
            case 4:
                dialog.setReward();
                break;
        }
    }
}
