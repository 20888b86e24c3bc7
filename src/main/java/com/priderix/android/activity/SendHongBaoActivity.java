/*
 * Builds and sends a red packet from a form, either to a group, split evenly or at random, or to a
 * single person. The chosen mode sits in h_type, which setH_type applies to the layout and which
 * sendHB and sendHBGroup read to decide what to check and send. On start, init reads the intent
 * extras, picks the mode, wires input listeners, then shows a wait dialog and asks the server
 * about the payment password through checkPWD, unless the saved card flag is 0. Pressing send
 * checks the inputs, opens PwdDialog for the password, posts the packet as JSON, reports success
 * through RedPacketProxy and then closes.
 */
package com.priderix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fjykt.pwd.view.PwdDialog;
import com.maxrocky.settinglibrary.redpacket.RedPacketInfo;
import com.maxrocky.settinglibrary.redpacket.RedPacketProxy;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.model.SendHBResultEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.CustomAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SendHongBaoActivity extends BaseSwipeActivity {
    public final String TAG = SendHongBaoActivity.class.getSimpleName();
    private TextView tv_hint, tv_luck, tv_equal, tv_number, tv_number_unit, tv_radio, tv_people_count, tv_single, tv_money;
    private ImageView iv_luck, iv_equal;
    private EditText edit_number, edit_money, edit_title;
    private Button but_send;
    private RelativeLayout rl_group;
    /**
     * h_type uses 1 for equal split, 2 for random amounts and 3 for one person; cid holds the view
     * id of the selected group tab, starting on tv_luck to match the default h_type of 2.
     */
    private int max_count, h_type = 2, type, host_ID, cid = R.id.tv_luck;
    private String receiver_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_hongbao);
        isNeedLogin = false;
        RelativeLayout head_bar_bg = findViewById(R.id.head_bar_bg);
        head_bar_bg.setBackgroundColor(getResources().getColor(R.color.bottom_text_s));
        setHeadBackBtn();
        setHeadTitle("发红包");
        findViewById(R.id.v_head_back).setBackgroundResource(R.drawable.back_white);
        tv_title.setTextColor(getResources().getColor(R.color.white));
        init();
    }

    private void init() {
        tv_hint = this.findViewById(R.id.tv_hint);
        rl_group = this.findViewById(R.id.rl_group);
        tv_luck = this.findViewById(R.id.tv_luck);
        tv_equal = this.findViewById(R.id.tv_equal);
        tv_number = this.findViewById(R.id.tv_number);
        tv_number_unit = this.findViewById(R.id.tv_number_unit);
        tv_radio = this.findViewById(R.id.tv_radio);
        tv_people_count = this.findViewById(R.id.tv_people_count);
        tv_single = this.findViewById(R.id.tv_single);
        tv_money = this.findViewById(R.id.tv_money);
        iv_luck = this.findViewById(R.id.iv_luck);
        iv_equal = this.findViewById(R.id.iv_equal);
        edit_number = this.findViewById(R.id.edit_number);
        edit_money = this.findViewById(R.id.edit_money);
        edit_title = this.findViewById(R.id.edit_title);
        but_send = this.findViewById(R.id.but_send);
        // The hostID, max_count, receiverID and receiverType extras default to 0, 1, null and 2
        // when missing. max_count caps the packet count and is shown as the group size.
        host_ID = getIntent().getIntExtra("hostID", 0);
        max_count = getIntent().getIntExtra("max_count", 1);
        receiver_ID = getIntent().getStringExtra("receiverID");
        type = getIntent().getIntExtra("receiverType", 2);

        // receiver type 3 is a single person, anything else a group
        if (type == 3) {

            h_type = 3;
        } else {
            h_type = 2;
        }
        setH_type(h_type);
        setEditListener();

        // A saved RED_PACKET_IS_CARD of 0, the default, only shows a dialog from
        // showConfirmFinishDialog and skips the password check; any other value starts checkPWD,
        // whose callbacks dismiss this wait dialog.
        if (getSaveIntData("RED_PACKET_IS_CARD", 0) == 0) {
            showConfirmFinishDialog(app.getString(R.string.red_packet_no_card));
        } else {
            showWaitDialog();
            checkPWD();
        }
    }

    private void setEditListener() {
        edit_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button needs both count and amount; typing a count while the amount is
                // still empty leaves the button as it was.
                if (edit_number.getText().toString().length() > 0) {
                    if (edit_money.getText().toString().length() > 0) {
                        but_send.setAlpha(1);
                        but_send.setEnabled(true);
                    }
                } else {
                    but_send.setAlpha(0.5f);
                    but_send.setEnabled(false);
                }
            }
        });
        // In this filter, a return of "" rejects the typed text, null keeps it unchanged and "0."
        // replaces it, so amounts have at most two decimals and never start with "." or a bare
        // "0".
        edit_money.setFilters(new InputFilter[]{new InputFilter() {
            int decimalNumber = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String sourceContent = source.toString();
                String lastInputContent = dest.toString();
                if (TextUtils.isEmpty(sourceContent)) return "";
                //限制格式 第一个字符不可以输入“.”
                else if (sourceContent.equals(".") && lastInputContent.length() == 0)
                    return "0.";
                    //第一个字符不可以输入两个0
                else if (sourceContent.equals("0") && lastInputContent.length() == 0)
                    return "0.";
                else {
                    //限制小数位数
                    if (lastInputContent.contains(".")) {
                        // A second "." is refused unless the replaced range [dstart, dend) holds
                        // the existing dot; the text outside that range is what would remain.
                        if (sourceContent.contains(".") && (lastInputContent.substring(0, dstart) + lastInputContent.substring(dend)).contains(".")) {
                            return "";
                        }
                        int index = lastInputContent.indexOf(".");
                        // The insert position is checked against the dot's index. For dest "12.3",
                        // index is 2; typing at dend 4 gives 4-2=2 and is kept, giving "12.34"; a
                        // further digit at dend 5 gives 3, which reaches decimalNumber+1 and is
                        // rejected.
                        if (dend - index >= decimalNumber + 1) {
                            return "";
                        }
                    }
                }
                return null;
            }
        }});
        edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edit_money.getText().toString().length() > 0) {
                    // Single-person packets have no count field in use, so a non-empty amount
                    // alone enables sending.
                    if (h_type == 3) {
                        but_send.setAlpha(1);
                        but_send.setEnabled(true);
                    } else {
                        if (edit_number.getText().toString().length() > 0) {
                            but_send.setAlpha(1);
                            but_send.setEnabled(true);
                        }
                    }
                } else {
                    but_send.setAlpha(0.5f);
                    but_send.setEnabled(false);
                }
            }
        });

        edit_title.addTextChangedListener(new TextWatcher() {
            // Last text that fit within the title's maximum line count, restored when an edit
            // makes it wrap past that limit.
            String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int lines = edit_title.getLineCount();  //得到当前行数
                // 如果当前行数大于最大限定的行数，就把重新设置上一次（即小于最大限定行数）的字符串。 并设置新光标位置
                if (lines > edit_title.getMaxLines()) {
                    // setText runs this watcher again; the restored text fits, so the second pass
                    // only records it again.
                    edit_title.setText(currentText);
                    edit_title.setSelection(currentText.length());
                }
                // 如果当前行数小于或等于最大限定行数，就记录当前的字符串
                else if (lines <= edit_title.getMaxLines()) {
                    currentText = editable != null ? editable.toString() : "";
                }

            }
        });
    }

    /**
     * Clearing the three inputs in cases 1 and 2 runs their watchers, which disables the send
     * button, so each tab switch starts from an empty, unsendable form. Case 3 hides the group
     * block and keeps the inputs.
     */
    private void setH_type(int type) {
        tv_hint.setVisibility(View.GONE);
        // tv_hint is hidden first so a validation message from the previous mode does not remain.
        switch (type) {
            case 1:                        //均分
                rl_group.setVisibility(View.VISIBLE);
                tv_equal.setTextColor(getResources().getColor(R.color.bottom_text_s));
                iv_equal.setBackgroundColor(getResources().getColor(R.color.bottom_text_s));
                tv_luck.setTextColor(getResources().getColor(R.color.texthint));
                iv_luck.setBackgroundColor(getResources().getColor(R.color.tran));
                tv_radio.setText("等额红包，每人抢到的红包金额相等");
                tv_number.setText("接收人");
                tv_number_unit.setText("人");
                tv_people_count.setText("本群共" + max_count + "人");
                tv_money.setText("单个金额");
                edit_number.setText("");
                edit_money.setText("");
                edit_title.setText("");
                break;
            case 2:                         //拼手气
                rl_group.setVisibility(View.VISIBLE);
                tv_luck.setTextColor(getResources().getColor(R.color.bottom_text_s));
                iv_luck.setBackgroundColor(getResources().getColor(R.color.bottom_text_s));
                tv_equal.setTextColor(getResources().getColor(R.color.texthint));
                iv_equal.setBackgroundColor(getResources().getColor(R.color.tran));
                tv_radio.setText("拼手气红包，每人抢到的红包金额随机不等");
                tv_number.setText("红包个数");
                tv_number_unit.setText("个");
                tv_people_count.setText("本群共" + max_count + "人");
                tv_money.setText("总金额");
                edit_number.setText("");
                edit_money.setText("");
                edit_title.setText("");
                break;
            case 3:
                rl_group.setVisibility(View.GONE);
                tv_single.setVisibility(View.VISIBLE);
                edit_money.setHint("0.00");
                tv_money.setText("单个金额");
                break;
        }
    }

    @Override
    protected void onClick(int vId) {
        // Clicking the tab already selected is ignored, so the user's input is not cleared. The
        // send button's id never becomes cid, so sending always passes this check.
        if (vId != cid) {
            switch (vId) {
                case R.id.tv_luck:
                    cid = vId;
                    h_type = 2;
                    setH_type(h_type);
                    break;
                case R.id.tv_equal:
                    cid = vId;
                    h_type = 1;
                    setH_type(h_type);
                    break;
                case R.id.but_send:
                    sendHB();
                    break;
            }
        }
    }

    private void sendHB() {
        // The button is only enabled with a non-empty amount; the input filter keeps it to digits
        // and one dot, such as "0." which parses to 0.0.
        float money = Float.parseFloat(edit_money.getText().toString());
        int num;
        if (h_type == 2) {
            num = Integer.parseInt(edit_number.getText().toString());
            if (num == 0) {
                tv_hint.setText("红包个数不可为0");
                tv_hint.setVisibility(View.VISIBLE);
                hideKeyboard();
                return;
            } else if (num > max_count) {
                tv_hint.setText("红包个数最多" + max_count + "个");
                tv_hint.setVisibility(View.VISIBLE);
                hideKeyboard();
                return;
            } else if (money < num * 0.01f) {
                tv_hint.setText("总金额不可低于" + (float) (num * 0.01) + "元");
                tv_hint.setVisibility(View.VISIBLE);
                hideKeyboard();
                return;
            } else {
                tv_hint.setVisibility(View.GONE);
            }
        } else {
            // Equal-split mode checks the receiver count against max_count; single-person mode
            // skips count checks and goes straight to the minimum amount.
            if (h_type == 1) {
                num = Integer.parseInt(edit_number.getText().toString());
                if (num == 0) {
                    tv_hint.setText("接收人数不可为0");
                    tv_hint.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    return;
                } else if (num > max_count) {
                    tv_hint.setText("接收人数最多" + max_count + "人");
                    tv_hint.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    return;
                }
            }
            // In both equal-split and single-person modes the entered amount is one share, so it
            // alone must be at least 0.01.
            if (money < 0.01f) {
                tv_hint.setText("单个红包不可低于0.01元");
                tv_hint.setVisibility(View.VISIBLE);
                hideKeyboard();
                return;
            } else {
                tv_hint.setVisibility(View.GONE);
            }

        }


        try {
            // The saved phone number and the decrypted saved user id go to the password dialog's
            // builder; any exception here, including one from decryptAES, is shown as text in a
            // confirmation dialog instead of opening the password dialog.
            String tel = getSaveStringData("RED_PACKET_TEL", "");
            String uid = Utils.decryptAES(getSaveStringData("RED_PACKET_UID", ""));
            Log.log(TAG, "tel and uid loaded");

            new PwdDialog(this)
                    .builder(tel, uid)
                    .setOnDetermineClick(new PwdDialog.CallBack() {
                        @Override
                        public void OnDetermineClick(String pwd) {
                            sendHBGroup(pwd);
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showConfirmDialog(e.toString());
        }


    }

    /**
     * A wait dialog stays up until RedPacketLogic calls sendSuccess or error; both dismiss it, and
     * only success goes on to notify and close.
     */
    private void sendHBGroup(String pwd) {
        showWaitDialog("");
        RedPacketLogic logic = new RedPacketLogic(app) {
            @Override
            public void sendSuccess(SendHBResultEntity result) {
                dismissDialog();
                notifyCreateRPSuccess(result);
            }

            @Override
            public void error(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg("", result, false);
            }
        };
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("pass", pwd);
            // title and num are passed as the fields' Editable objects, while money is parsed
            // again from the amount field as a float.
            obj.accumulate("title", edit_title.getText());
            obj.accumulate("type", h_type);//1==等额；2==拼手气；3==个人
            obj.accumulate("money", Float.parseFloat(edit_money.getText().toString()));
            // For one person the receiver id extra is parsed to int and looked up as a local
            // contact; if none is found, receive_person_id is left out of the request.
            if (h_type == 3) {
                Contact person = new Contact();
                ContactDao contactDao = new ContactDao(getApplicationContext());
                person = contactDao.getIMKEYContact(Integer.parseInt(receiver_ID));
                if (person != null) {
                    obj.accumulate("receive_person_id", person.id);
                }
            } else {
                obj.accumulate("num", edit_number.getText());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logic.sendHBGroup(obj.toString());
    }

    private void notifyCreateRPSuccess(SendHBResultEntity result) {
        // The receiver type passed on is the original receiverType extra, not h_type, so equal and
        // random group packets report the same type; the greeting and id come from the server
        // result.
        RedPacketProxy.inst.notifyCreateRPSuccess(new RedPacketInfo.Builder()
                .hostID(host_ID)
                .receiverID(receiver_ID)
                .type(type)
                .greeting(result.title)
                .redPacketId(result.packet_id)
                .build());
        // Closing here returns to the previous screen once the red packet has been reported.
        finish();
    }

    /**
     * The request runs without parameters from this screen; the wait dialog from init is dismissed
     * in both callbacks.
     */
    private void checkPWD() {
        RedPacketLogic logic = new RedPacketLogic(app) {
            @Override
            public void success(RequestBaseResult result) {
                dismissDialog();
                if (result != null) {
                    Log.log(TAG, "result: " + result.error);

                    // Error 100032 shows the server's message with a prompt that can open the
                    // password setup page; 100033 shows the no-card text; other codes only get
                    // logged.
                    if (result.error == 100032) {
                        pwdSetting(app, result.msg);
                    } else if (result.error == 100033) {
                        showConfirmDialog(app.getString(R.string.red_packet_no_card));
                    }
                }
            }

            @Override
            public void error(RequestBaseResult result) {
                dismissDialog();
                // On failure the server's message is shown in a plain confirmation dialog.
                showConfirmDialog(result.msg);
            }
        };
        logic.checkPWD();
    }

    /**
     * The dialog is not cancelable (first argument false) and shows the server message with cancel
     * and ok labels; one button closes the screen, another opens a web page.
     */
    public void pwdSetting(Context context, String msg) {
        showAlertDialog(false, null, msg,
                new String[]{app.getString(R.string.text_cancel), app.getString(R.string.text_ok)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        finish();
                    }

                    @Override
                    public void neutralButtonClick() {
                        // The page address is read from the TAHOE_SP preferences under
                        // RED_PACKET_CARD_PASS; when it is empty, nothing opens and the dialog's
                        // click has no effect.
                        String url = TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP",
                                Context.MODE_PRIVATE).getString("RED_PACKET_CARD_PASS", "");
                        if (!url.isEmpty()) {
                            Intent intent = new Intent(SendHongBaoActivity.this, HtmlViewActivity.class);
                            intent.putExtra("gotoURL", url);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void negativeButtonClick() {
                    }
                });
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing on every exit path, including the one after a
        // successful send.
        hideKeyboard();
        super.finish();
    }
}
