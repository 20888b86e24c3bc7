/*
 * Acts as a hand-off point when opened: it takes a contact id from the launch intent, or from
 * saved state after recreation, passes it to LinkManager's user proxy for the detail view, and
 * then closes itself. The rest of the class implements EmployeeScreen, the callbacks through which
 * an IMEmployeeViewController pushes a contact's name, department, phones, avatar and favorite
 * state into the views. Clicks go back to that controller. These callbacks depend on the view
 * fields having been bound by initView and on the controller field being set. The isFavorite flag
 * is shared between the favorite icon, the click handler and the app-wide frequent-contact marker.
 */
package com.ralnozo.ecloud.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.controller.IMEmployeeViewController;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.model.RobotUser;
import com.ralnozo.ecloud.ui.EmployeeScreen;
import com.ralnozo.ecloud.utils.L;

/**
 * Implementing EmployeeScreen lets the controller drive the screen through setters, while
 * View.OnClickListener routes every registered view's clicks into the single onClick method below.
 */
public class ContactViewActivity extends BaseActivity implements EmployeeScreen,
        View.OnClickListener {
    private ImageView call_button;
    private ImageView calltel_button;
    private ImageView sms_button;
    private Button send_msg_button;
    private IMEmployeeViewController controller;
    private TextView tv_contact_name;
    private TextView tv_contact_position;
    private TextView tv_contact_dept;
    private TextView tv_contact_phone;
    private TextView tv_contact_email;
    private TextView tv_contact_code;
    private TextView tv_contact_tel;
    private TextView tv_contact_fax;
    private TextView tv_deptlabel;
    private ImageView iv_contact_sex;
    private RelativeLayout rl_position;
    private RelativeLayout job_duties_layout;
    private TextView tv_job_duties;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button add_to_book;
    private LinearLayout bottomLayout;
    private ImageView iv_contact_logo;
    private RelativeLayout mail_rl;
    private RelativeLayout add_rl;
    private TextView tvAddress;
    private RelativeLayout phoneRl;
    private RelativeLayout mobileRl;
    private TextView tvHomeTel;
    private TextView tvEmeTel;
    private ImageView iv_add_contact;
    /**
     * Mirrors the favorite icon last drawn by setFavorite, and is handed to
     * controller.changeFavorite so the controller knows the current state before toggling it.
     */
    private boolean isFavorite = false;
    /**
     * Holds 0 until onCreate fills it. checkForRobot compares it with each robot's user id, and
     * onSaveInstanceState persists it.
     */
    private int contactid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch reads the int extra "userid", which becomes 0 if the key is absent. A
        // recreated activity instead reads the "contactid" key written by onSaveInstanceState.
        if (savedInstanceState == null) {
            contactid = getIntent().getExtras().getInt("userid");
        }else {
            contactid = savedInstanceState.getInt("contactid");
        }
        L.test(contactid);
        // The id is handed to the user proxy, and finish() follows at once, so this activity
        // closes as soon as the hand-off is made.
        LinkManager.getUserProxy().toUserDetail(this,contactid);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "contactid", the key onCreate reads back whenever a saved bundle exists; the
        // intent key "userid" is only used on a fresh launch.
        outState.putInt("contactid", contactid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a controller that was never assigned, so onDestroy does not throw
        // in that case.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Binds every view field and registers this activity as click listener for the avatar,
     * favorite icon, address book button, phone, mail, address and mobile rows and the send
     * button. The setters and onClick dereference these fields, so this must run first.
     */
    private void initView() {

        initHeader();
        setTopTitle(R.string.dept_lable_view_contact);
        hiddenFunctionButton();
        iv_contact_logo = (ImageView) findViewById(R.id.iv_contact_logo);
        iv_contact_logo.setOnClickListener(this);
        iv_add_contact = (ImageView) findViewById(R.id.iv_contact_add);
        iv_add_contact.setOnClickListener(this);
        add_to_book = (Button) findViewById(R.id.add_to_book);
        add_to_book.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        call_button = (ImageView) findViewById(R.id.call_button);
        sms_button = (ImageView) findViewById(R.id.sms_button);
        tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
        tv_deptlabel = (TextView) findViewById(R.id.tv_deptlabel);
        iv_contact_sex = (ImageView) findViewById(R.id.iv_contact_sex);
        tv_contact_position = (TextView) findViewById(R.id.tv_contact_position);
        tvAddress = (TextView) findViewById(R.id.tv_contact_address);
        tv_contact_dept = (TextView) findViewById(R.id.tv_contact_dept);
        tv_contact_phone = (TextView) findViewById(R.id.tv_contact_phone);
        tv_contact_phone.setOnClickListener(this);
        tv_contact_code = (TextView) findViewById(R.id.tv_contact_code);

        tv_contact_tel = (TextView) findViewById(R.id.tv_contact_tel);
        tv_contact_tel.setOnClickListener(this);
        tv_contact_email = (TextView) findViewById(R.id.tv_contact_email);
        tv_contact_fax = (TextView) findViewById(R.id.tv_contact_fax);
        tv_job_duties = (TextView) findViewById(R.id.tv_contact_job_duties);
        send_msg_button = (Button) findViewById(R.id.send_msg_button);
        tvHomeTel = (TextView) findViewById(R.id.tv_home_tel);
        tvEmeTel = (TextView) findViewById(R.id.tv_emeg_tel);
        calltel_button = (ImageView) findViewById(R.id.calltel_button);
        phoneRl = (RelativeLayout) findViewById(R.id.contact_phone_rl);
        mail_rl = (RelativeLayout) findViewById(R.id.contact_mail_rl);
        add_rl = (RelativeLayout) findViewById(R.id.rl_address);
        mobileRl = (RelativeLayout) findViewById(R.id.contact_mobile_rl);
        rl_position = (RelativeLayout) findViewById(R.id.rl_position);
        job_duties_layout = (RelativeLayout) findViewById(R.id.job_duties_layout);
        mail_rl.setOnClickListener(this);
        add_rl.setOnClickListener(this);
        phoneRl.setOnClickListener(this);
        mobileRl.setOnClickListener(this);
        send_msg_button.setOnClickListener(this);
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void setUserName(String username) {
        tv_contact_name.setText(username);

    }

    @Override
    public void setSex(int sex) {
        // The int is used as a drawable resource id for the background, not as a gender code, so
        // the controller must pass a valid resource.
        iv_contact_sex.setBackgroundResource(sex);
    }

    @Override
    public void setDept(String dept) {
        if (TextUtils.isEmpty(dept)) {
            tv_contact_dept.setText("");
        } else {
            tv_contact_dept.setText(dept);
        }

    }

    @Override
    public void setPosition(String position) {
        if (TextUtils.isEmpty(position)) {
            tv_contact_position.setText("");
        } else {
            tv_contact_position.setText(position);
        }
    }

    /**
     * An empty or null number hides both the call and SMS buttons and clears the text, so no phone
     * action is offered for a missing mobile number.
     */
    @Override
    public void setPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            sms_button.setVisibility(View.GONE);
            call_button.setVisibility(View.GONE);
            tv_contact_phone.setText("");
        } else {
            sms_button.setVisibility(View.VISIBLE);
            call_button.setVisibility(View.VISIBLE);
            tv_contact_phone.setText(phone);
        }
    }

    @Override
    public void setEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            tv_contact_email.setText("");
        } else {
            tv_contact_email.setText(email);
        }

    }

    @Override
    public void setUserCode(String usercode) {
        if (TextUtils.isEmpty(usercode)) {
            tv_contact_code.setText("");
        } else {
            tv_contact_code.setText(usercode);
        }

    }

    ;

    /**
     * Same pattern as setPhone, but only the desk-phone call button depends on whether the number
     * is present.
     */
    @Override
    public void setTel(String tel) {
        if (TextUtils.isEmpty(tel)) {
            calltel_button.setVisibility(View.GONE);
            tv_contact_tel.setText("");
        } else {
            calltel_button.setVisibility(View.VISIBLE);
            tv_contact_tel.setText(tel);
        }
    }

    @Override
    public void hiddenButton() {
        // Hides the bottom action bar, the send-message button and the favorite toggle, so none of
        // these actions can be started from this screen.
        bottomLayout.setVisibility(View.GONE);
        send_msg_button.setVisibility(View.GONE);
        iv_add_contact.setVisibility(View.GONE);
    }

    @Override
    public void setSign(String sign) {
        if (!TextUtils.isEmpty(sign)) {
        }

    }

    @Override
    public void onClick(View v) {

        // The avatar and favorite checks are separate ifs, outside the else-if chain that handles
        // the remaining views. A click on the avatar is therefore also tested against that chain,
        // where it matches nothing.
        int viewid = v.getId();
        if (viewid == R.id.iv_contact_logo) {
            controller.viewAlbum();
        }
        if (viewid == R.id.iv_contact_add) {
            controller.changeFavorite(isFavorite);
        }
        if (viewid == R.id.contact_phone_rl) {
            // The home call is offered only when the phone text is non-empty; for example, text ""
            // after setTel(null) makes the tap do nothing.
            if (tv_contact_tel.getText().toString() != null && !"".equals(tv_contact_tel.getText().toString())) {
                controller.showHomeCall();
            }
        } else if (viewid == R.id.contact_mobile_rl) {
            if (tv_contact_phone.getText().toString() != null && !"".equals(tv_contact_phone.getText().toString())) {
                controller.showPhoneCall();
            }
        } else if (viewid == R.id.send_msg_button) {
            controller.sendMessage();
        } else if (viewid == R.id.add_to_book) {

            // The activity itself is passed so the controller has a context for the address book
            // action.
            controller.addToBook(this);
        } else if (viewid == R.id.contact_mail_rl) {
            controller.showMail();
        } else if (viewid == R.id.rl_address) {
            controller.showAdd();
        }

    }

    @Override
    public void setAlbum(Bitmap albumBitmap) {
        iv_contact_logo.setImageBitmap(albumBitmap);

    }

    @Override
    public void setAlbumRes(int resid) {
        iv_contact_logo.setImageResource(resid);

    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void hiddenUserInfo(int hideType) {
        // Each hide category is tested independently, so one hideType can both hide the personal
        // contact fields and remove the send-message button. Hiding the data also hides the call
        // and SMS buttons, which would otherwise act on values the user cannot see.
        if (app.isDataHidden(hideType)) {
            tv_contact_code.setVisibility(View.GONE);
            tv_contact_tel.setVisibility(View.GONE);
            calltel_button.setVisibility(View.GONE);
            tv_contact_email.setVisibility(View.GONE);
            tv_contact_position.setVisibility(View.GONE);
            tv_contact_phone.setVisibility(View.GONE);
            tvHomeTel.setVisibility(View.GONE);
            tvEmeTel.setVisibility(View.GONE);
            call_button.setVisibility(View.GONE);
            sms_button.setVisibility(View.GONE);
        }
        if (app.isAllHidden(hideType)) {
        }
        ;
        if (app.isNoSession(hideType)) {
            send_msg_button.setVisibility(View.GONE);
        }
        ;

    }

    private void hideSoftInput(View view) {
        // The window token ties the request to the window holding the given view; flag 0 requests
        // no special hide behavior.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    public void SetAddress(String address) {
        tvAddress.setText(address);
    }


    @Override
    public void setFavorite(boolean flag) {
        // Updates the icon and the cached flag together so the next favorite click sends the right
        // state. For example, flag true draws add_contacted, sets isFavorite true and reports
        // false to the app through SetIsFreqConChanged, which always receives the inverse of the
        // new state.
        if (flag) {
            iv_add_contact.setBackgroundResource(R.drawable.add_contacted);
            isFavorite = true;
        } else {
            iv_add_contact.setBackgroundResource(R.drawable.add_contact_no);
            isFavorite = false;
        }
        app.SetIsFreqConChanged(!isFavorite);

    }

    @Override
    public void changeFavorite(boolean flag) {
        // Both branches apply the new state the same way and differ only in the toast text, which
        // confirms whether the contact was added to or removed from the frequent contacts.
        if (flag) {
            setFavorite(flag);
            displayToastShort(getResources().getString(R.string.add_common_contacts_tip));
        } else {
            setFavorite(flag);
            displayToastShort(getResources().getString(R.string.cancel_common_contacts_tip));
        }
    }

    @Override
    public void setJodDuties(String job) {
        if (TextUtils.isEmpty(job)) {
            tv_job_duties.setText("");
        } else {
            tv_job_duties.setText(job);
        }

    }

    @Override
    public void setFax(String fax) {
        if (TextUtils.isEmpty(fax)) {
            tv_contact_fax.setText("");
        } else {
            tv_contact_fax.setText(fax);
        }
    }

    public static final String TAG = "ContactViewActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the controller to reload the avatar each time the activity returns to the
        // foreground, so a picture changed elsewhere shows on return.
        controller.setAlbum();
    }

    @Override
    public void checkForRobot() {
        // Scans the app's robot list for a user id equal to contactid. On the first match the
        // screen is reshaped for a bot: the department and address rows are hidden, the post label
        // is renamed to an introduction label, and the address text is copied into the position
        // field. The address text view still holds its value while its row is hidden. The break
        // stops the scan after the first match.
        for (RobotUser robot : ECloudApp.i().robotList) {
            if (contactid == robot.getUserId()) {
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_dept);
                rl.setVisibility(View.GONE);
                RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_address);
                rl1.setVisibility(View.GONE);
                TextView deptLabel = (TextView) findViewById(R.id.tv_postlabel);
                deptLabel.setText(getResources().getString(
                        R.string.user_introduce_lable));
                TextView addressLabel = (TextView) findViewById(R.id.tv_contact_address);
                TextView deptLabel1 = (TextView) findViewById(R.id.tv_contact_position);
                deptLabel1.setText(addressLabel.getText());
                break;
            }
        }

    }

}
