/*
 * Shows the user's red packet history, switching between a received-records fragment and a
 * sent-records fragment inside one container, with a summary header and a year picker. The
 * selected year and page number live in public static fields. They are reset on creation and
 * whenever the year or the list type changes. Totals arrive as RedPacketEvent posts on EventBus
 * and fill the header rows for whichever list the event describes. The "more" button opens
 * SelectRecordActivity, and its result code picks which list to show.
 */
package com.priderix.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.event.RedPacketEvent;
import com.priderix.android.fragment.FragmentGetRecord;
import com.priderix.android.fragment.FragmentSendRecord;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.view.CommonPopupWindow;
import com.priderix.android.view.RecordDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 红包记录
 */
public class RedPacketRecordActivity extends BaseFragmentActivity implements View.OnClickListener {


    private ImageView iv_right;
    private TextView tv_money;
    private LinearLayout ll_num;
    private TextView tv_num;
    private LinearLayout ll_get;
    private TextView tv_get;
    private LinearLayout ll_max;
    private TextView tv_max;
    private TextView tv_year;
    private LinearLayout ll_year;
    private ArrayList<String> years;
    RecordDialog.Builder builder;
    private TextView tv_title;

    /**
     * Public static paging and filter state: page restarts at 1, and date holds the chosen year as
     * a four-digit string, starting at the current year.
     */
    public static int page;
    public static String date;
    /**
     * Static contact lookup, created in onCreate and used by getContact.
     */
    public static ContactDao dao;

    /**
     * Earliest year offered in the year picker.
     */
    private final String start_year = "2018";
    private FragmentManager fm;
    private FragmentGetRecord gFragment;
    private FragmentSendRecord sFragment;
    private ImageView iv_head;
    private TextView tv_name;

    private String name;
    private CommonPopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_red_packet_record);
        fm = getSupportFragmentManager();
        // initView must run before initFragmentGetRecord, because it sets name, which that method
        // puts in the header text.
        initView();

        page = 1;
        date = getNow();
        dao = new ContactDao(getApplication());
        //添加eventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initFragmentGetRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.red_packet_head_tv_title);

        iv_right = (ImageView) findViewById(R.id.red_packet_head_iv_right);
        iv_right.setVisibility(View.VISIBLE);

        tv_money = (TextView) findViewById(R.id.red_packet_record_tv_money);

        ll_num = (LinearLayout) findViewById(R.id.red_packet_record_ll_num);
        tv_num = (TextView) findViewById(R.id.red_packet_record_tv_num);

        ll_get = (LinearLayout) findViewById(R.id.red_packet_record_ll_get);
        tv_get = (TextView) findViewById(R.id.red_packet_record_tv_get);

        ll_max = (LinearLayout) findViewById(R.id.red_packet_record_ll_max);
        tv_max = (TextView) findViewById(R.id.red_packet_record_tv_max);

        tv_year = (TextView) findViewById(R.id.red_packet_record_tv_year);
        ll_year = (LinearLayout) findViewById(R.id.red_packet_head_btn_right);

        iv_head = (ImageView) findViewById(R.id.red_packet_record_iv_head);
        tv_name = (TextView) findViewById(R.id.red_packet_record_tv_name);

        // Looks up the logged-in user's own contact row to show their avatar and name in the
        // header. The avatar loads only when its path is not empty.
        Contact contactMe = new ContactDao(this).queryUserIdData(BaseConstants.loginInfo.userID);

        if (!contactMe.avatar.isEmpty()) {
            ImageUtils.loadPathIcon("BaseFragmentActivity", contactMe.avatar, iv_head, 1);
        }
        name = contactMe.all_name;
    }

    private void initFragmentGetRecord() {
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is created and added only once. Later calls just hide the other fragment
        // and show this one again, so its loaded list is kept.
        if (gFragment == null) {
            gFragment = new FragmentGetRecord();
            ft.add(R.id.red_packet_record_fm, gFragment);
        }
        hideAllFragment(ft);
        ft.show(gFragment);
        // commitAllowingStateLoss lets the switch go through even if the activity state has
        // already been saved, where commit would throw.
        ft.commitAllowingStateLoss();
        tv_title.setText("收到的红包");
        // The received view shows the ll_get and ll_max rows and hides ll_num. The sent view does
        // the opposite.
        ll_num.setVisibility(View.GONE);
        ll_get.setVisibility(View.VISIBLE);
        ll_max.setVisibility(View.VISIBLE);
        tv_name.setText(name + " 收到的红包");
        Log.d("RedPacketRecordActivity", "收到的红包");
    }

    private void initFragmentSendRecord() {
        FragmentTransaction ft = fm.beginTransaction();
        if (sFragment == null) {
            sFragment = new FragmentSendRecord();
            ft.add(R.id.red_packet_record_fm, sFragment);
        }
        hideAllFragment(ft);
        ft.show(sFragment);
        ft.commitAllowingStateLoss();
        tv_title.setText("发出的红包");
        ll_num.setVisibility(View.VISIBLE);
        ll_get.setVisibility(View.GONE);
        ll_max.setVisibility(View.GONE);
        tv_name.setText(name + " 发出的红包");
        Log.d("RedPacketRecordActivity", "发出的红包");
    }

    private void hideAllFragment(FragmentTransaction ft) {
        if (gFragment != null) {
            ft.hide(gFragment);
        }
        if (sFragment != null) {
            ft.hide(sFragment);
        }
    }


    private String getNow() {
        Date d = new Date();
        // Formats only the year of the current time, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(d);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private Contact getContact(int userId) {
        return dao.queryUserIdData(userId);
    }

    /**
     * 另选一年的时候
     *
     * @param year
     */
    private void getForNewYear(String year) {
        // Choosing the year that is already selected does nothing. A new year resets page to 1 and
        // reloads the visible list: if gFragment is missing or hidden the sent list reloads,
        // otherwise the received list does.
        if (!date.equals(year)) {
            tv_year.setText(year);
            date = year;
            page = 1;
            if (gFragment == null || gFragment.isHidden()) {  //发出的红包
                sFragment.getForNewYear();
            } else {    //收到的红包
                gFragment.getForNewYear();
            }
        }
    }

    private void getYears() {
        // Builds the year list newest first. If the current year is three past start_year, num is
        // 3 and the list holds start_year+3, +2, +1 and start_year itself, four entries.
        int num = Integer.parseInt(getNow()) - Integer.parseInt(start_year);
        years = new ArrayList<>();

        for (int i = num; i >= 0; i--) {
            years.add(Integer.parseInt(start_year) + i + "");
        }
    }

    @Subscribe
    public void onEventChangeRedPacketRocord(RedPacketEvent e) {
        // A missing or empty amount shows as "0.00".
        if (e.money != null && !e.money.isEmpty()) {
            tv_money.setText(e.money);
        } else {
            tv_money.setText("0.00");
        }
        // The flag b selects which rows the event fills: true sets the received count and the max
        // value, false sets the sent count.
        if (e.b) {
            tv_get.setText("" + e.get);
            tv_max.setText("" + e.max);
        } else {
            tv_num.setText("" + e.num);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_packet_record_ll_year: //年
                showDialog();
                break;
            case R.id.red_packet_head_btn_back:  //返回
                finish();
                break;
            case R.id.red_packet_head_btn_right: //更多
                Intent intent = new Intent(this, SelectRecordActivity.class);
                // The result comes back in onActivityResult, which switches lists by result code
                // alone.
                startActivityForResult(intent, 10010);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showDialog() {
        getYears();
        builder = new RecordDialog.Builder(this);
        builder.setButtonList(years)
                .setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loop just picks the entry at index which. tv_year is set here and
                        // again in getForNewYear when the year changes.
                        for (int i = 0; i < years.size(); i++) {
                            if (i == which) {
                                tv_year.setText(years.get(i));
                                getForNewYear(years.get(i));
                            }
                        }
                    }
                })
                .build();
        builder.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return resets paging. Result code 20001 shows received records, and any other
        // code, including a cancelled return, shows sent records. A list that is already visible
        // is left as it is.
        page = 1;
        if (resultCode == 20001) { //收到的红包
            if (gFragment == null || gFragment.isHidden()) {
                initFragmentGetRecord();
            }
        } else { //发出的红包
            if (sFragment == null || sFragment.isHidden()) {
                initFragmentSendRecord();
            }
        }
    }
}
