/*
 * Lets the user pick contacts in one of three modes, chosen by the "pass_addressbook" extra, and
 * shows the picks as a horizontal strip of chips above a confirm button whose label carries the
 * count. init reads the intent and sets shared GlobalPamas state, initView attaches the main list
 * fragment and the right-hand drawer fragment, and setListener wires the confirm button, in that
 * order. changeAddContact, the chip click handlers and removeDeleteContact keep GlobalPamas.ids,
 * names and userNames in step with the strip. An accelerometer shake, listened for between
 * onResume and onPause, reloads the main fragment through handler. finish resets part of the
 * shared state, and in two of the modes it also clears the selection.
 */
package com.priderix.android.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.fragment.FragmentSlidingContact;
import com.priderix.android.fragment.FragmentThird;
import com.priderix.android.interfac.OnFragmentPassValuesListener;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.link.method.Callback;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.utils.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Contact picker. passType picks the mode: PASS_V_OA "oa", PASS_V_ZOOM "zoom", PASS_V_IM "im".
 * The current selection lives in the static GlobalPamas.ids, names and userNames lists, which the
 * fragments also read and write.
 */
public class AddressBookActivity extends BaseSwipeFragmentActivity implements View.OnClickListener, OnFragmentPassValuesListener {
    /**
     * The mode read from the "pass_addressbook" extra, with 0 when it is absent; it picks the
     * fragment argument in init, the fragment rebuilt on a shake, and the action taken on confirm.
     */
    private int passType; // 从哪里进来的
    private int userID; //用户ID

    public final String TAG = "AddressBookActivity";
    private TextView tv_choose;
    private TextView tv_commit;
    private LinearLayout ll_add_contact;
    private LinearLayout ll_contact;
    private LinearLayout ll_item_contact;
    private RelativeLayout rl_work_left;
    private HorizontalScrollView sv_contact;
    private DrawerLayout ab_dl_work;
    private FragmentThird fragmentThird;
    private FragmentSlidingContact slidingContact;
    /**
     * Used only in mode PASS_V_IM: it holds the ids passed in as "userids", or just the current
     * user when none were passed, and setIM puts them ahead of the new selection.
     */
    ArrayList<Integer> userIds = new ArrayList<Integer>();

    int medumValue = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);
        isNeedLogin = false;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        init();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits shake detection to the time the
        // screen is in front; sensorManager is filled by init, which onCreate runs first.
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    private SensorManager sensorManager;
    private Vibrator vibrator;
    private static final int SENSOR_SHAKE = 10;

    /**
     * 摇晃感应事件
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            // Events less than UPTATE_INTERVAL_TIME (50 ms) after the last accepted one are
            // dropped before lastX and lastY are touched, so each delta compares two samples at
            // least 50 ms apart.
            long timeInterval = currentUpdateTime - lastUpdateTime;

            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;

            lastUpdateTime = currentUpdateTime;
            // 传感器信息改变时执行该方法
            float[] values = event.values;
            float x = values[0]; // x轴方向的重力加速度，向右为正
            float y = values[1]; // y轴方向的重力加速度，向前为正

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            lastX = x;
            lastY = y;

            // Only the x and y axes count, and a jump of more than 15 on either one is a shake;
            // for example, x moving from -3 to 14 gives deltaX 17 and counts, while a change of 10
            // on both axes does not.
            if (Math.abs(deltaX) > 15.0F || Math.abs(deltaY) > 15.0F) {

                // The shake acts only when search is off, changeId is not 1, the shown department
                // differs from the user's own and the right drawer is closed; it resets
                // scroll_position, vibrates for 500 ms and hands the reload to handler as a
                // SENSOR_SHAKE message.
                if (!GlobalPamas.is_search_on && GlobalPamas.changeId != 1 && GlobalPamas.deptID != GlobalPamas.userDeptID && !ab_dl_work.isDrawerOpen(Gravity.RIGHT)) {

                    GlobalPamas.scroll_position = 0;
                    vibrator.vibrate(500);
                    Message msg = new Message();
                    msg.what = SENSOR_SHAKE;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 告诉被监听者，sensor的监听的精确度有改变
        }

    };

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SENSOR_SHAKE:
                    // A new FragmentThird is built with the same mode argument that init used, and
                    // any other mode falls back to the no-argument constructor; assigning the
                    // field makes onPassValues and the back key talk to the new instance.
                    fragmentThird = passType == Constants.PASS_V_OA ? FragmentThird.newInstance(Constants.PASS_S_OA) : passType == Constants.PASS_V_ZOOM ? FragmentThird.newInstance(Constants.PASS_S_ZOOM) : passType == Constants.PASS_V_IM ? FragmentThird.newInstance(Constants.PASS_S_IM) : new FragmentThird();
                    // Replacing the main container with the fresh fragment reloads the list.
                    getSupportFragmentManager().beginTransaction().replace(R.id.ab_fl_addressbook, fragmentThird).commit();
                    break;

            }
            return true;
        }
    });

    /**
     * Both start at zero, so the first event always passes the throttle, and its deltas are
     * measured against zero; a y reading of 9.8 gives deltaY 9.8, which is under 15.
     */
    private long lastUpdateTime;
    private static final int UPTATE_INTERVAL_TIME = 50;
    // 上一个点的 x y 坐标
    private float lastX;
    private float lastY;

    private void init() {
        sensorManager = (SensorManager) getSystemService(AddressBookActivity.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(AddressBookActivity.VIBRATOR_SERVICE);

        // Reset to 0 so that the shake check can fire until other code sets it to 1.
        GlobalPamas.changeId = 0;
        userID = LoginInfo.getCurrentUserID(AddressBookActivity.this);
        // The current user's department becomes userDeptID, which the shake check and the drawer
        // fragment both use; when no row is found, the previous value stays.
        Contact contact = new ContactDao(AddressBookActivity.this).queryUserIdData(userID);
        if (contact != null) {
            GlobalPamas.userDeptID = contact.getDeptID();
        }

        passType = getIntent().getIntExtra("pass_addressbook", 0);
        GlobalPamas.addressBook = "";
        // This marker is cleared again by the back key, by finish and by clearChooseContactData.
        GlobalPamas.addressBook = "pass_addressbook";
        // Defaults to 1 when the caller passes no "select_contacts_type".
        GlobalPamas.select_contacts_type = getIntent().getIntExtra("select_contacts_type", 1);

        switch (passType) {
            case Constants.PASS_V_OA:
                // The "oa" marker is cleared when the back key closes the screen.
                GlobalPamas.oa = "oa";
                fragmentThird = FragmentThird.newInstance(Constants.PASS_S_OA);
                break;
            case Constants.PASS_V_ZOOM:
                GlobalPamas.AB_IS_SLT_USER = true;
                // listNoCheck holds ids the user may not toggle. In mode PASS_V_ZOOM this is the
                // current user; in mode PASS_V_IM it is the passed "userids", or the current user
                // when none were passed.
                GlobalPamas.listNoCheck = new ArrayList<Integer>();
                GlobalPamas.listNoCheck.add(Constants.loginInfo.userID);
                fragmentThird = FragmentThird.newInstance(Constants.PASS_S_ZOOM);
                break;
            case Constants.PASS_V_IM:
                GlobalPamas.AB_IS_SLT_USER = true;
                GlobalPamas.listNoCheck = new ArrayList<Integer>();
                userIds = this.getIntent().getIntegerArrayListExtra("userids");
                if (userIds != null && userIds.size() > 0) {
                    Log.log(TAG, "已选人数" + userIds.size() + "," + userIds.toString());
                    GlobalPamas.listNoCheck.addAll(userIds);
                } else {
                    userIds = new ArrayList<Integer>();
                    userIds.add(Constants.loginInfo.userID);
                    GlobalPamas.listNoCheck.add(Constants.loginInfo.userID);
                }
                fragmentThird = FragmentThird.newInstance(Constants.PASS_S_IM);
                break;
            default:
                break;
        }
    }

    private void initView() {
        ab_dl_work = (DrawerLayout) findViewById(R.id.ab_dl_work);
        // The drawer fragment is built from the userDeptID that init set, so init has to run
        // before initView.
        slidingContact = new FragmentSlidingContact(GlobalPamas.userDeptID);

        tv_choose = (TextView) findViewById(R.id.tv_choose);
        ll_add_contact = (LinearLayout) findViewById(R.id.ll_add_contact);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        // The label starts at "(0)", but initAddContact below rewrites it once for each chip that
        // it restores.
        tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(0)");
        sv_contact = (HorizontalScrollView) findViewById(R.id.sv_contact);
        rl_work_left = (RelativeLayout) findViewById(R.id.ab_work_left);
        ll_contact = (LinearLayout) findViewById(R.id.ab_ll_contact);
        ll_contact.setVisibility(View.VISIBLE);

        // Chips are rebuilt from whatever GlobalPamas.ids already holds; finish clears the lists
        // only in modes PASS_V_ZOOM and PASS_V_IM, so in mode PASS_V_OA earlier picks can show up
        // here.
        initAddContact();

        // Two separate transactions put the main list into ab_fl_addressbook and the drawer
        // fragment into ab_work_right.
        getSupportFragmentManager().beginTransaction().replace(R.id.ab_fl_addressbook, fragmentThird).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.ab_work_right, slidingContact).commit();
    }

    private void setListener() {
        tv_commit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (passType) {
                    // No data goes with RESULT_OK; the picks remain in GlobalPamas.ids, names and
                    // userNames, which finish leaves untouched in this mode.
                    case Constants.PASS_V_OA:
                        AddressBookActivity.this.setResult(Activity.RESULT_OK);
                        AddressBookActivity.this.finish();
                        break;
                    case Constants.PASS_V_ZOOM:
                        setMeeting();
                        break;
                    case Constants.PASS_V_IM:
                        setIM();
                        break;
                }
            }
        });
    }

    private void setIM() {
        // Does nothing while the selection is empty; otherwise the passed-in userIds and the
        // selected ids are merged and each is mapped to its contact's imkey.
        if (GlobalPamas.ids.size() >= 1) {
            // list is a copy of the userIds field, so each call adds the current selection
            // without changing userIds itself.
            ArrayList<Integer> list = new ArrayList<Integer>(userIds);
            // For example, userIds [5] with ids [8, 9] gives list [5, 8, 9] and three imkeys.
            list.addAll(GlobalPamas.ids);
            final ArrayList<Integer> lists = new ArrayList<Integer>();

            ContactDao contactDao = new ContactDao(getApplicationContext());
            Contact user = new Contact();
            for (int i = 0; i < list.size(); i++) {
                user = contactDao.queryUserIdData(list.get(i));
                lists.add(Integer.valueOf(user.imkey));
                Log.log(TAG, "添加人员ID" + user.imkey);
            }
            L.test(ECloudApp.i().getLoginInfo().getUserid());
            // The screen closes only when the callback reports 0 or 10; any other code leaves it
            // open.
            IMManager.getInstance().notifyContactResult(this, lists, new Callback<Integer>() {
                @Override
                public void callback(Integer integer) {
                    switch (integer) {
                        case 0:
                            finish();
                            break;
                        case 10:
                            finish();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 创建会议
     */
    private void setMeeting() {
        // The shared list itself is handed to createMeeting, and an empty selection does nothing.
        List<String> userNames = GlobalPamas.userNames;

        if (userNames.size() == 0) {
        } else {
            createMeeting(userNames);
        }
    }

    @Override
    public void onPassValues(final Dept linkmanDeptsEntity) {
        // The Dept is forwarded after 100 ms, and fragmentThird is read only when the runnable
        // runs, so a fragment swapped in by a shake during the delay is the one that receives it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                fragmentThird.onPassValues(linkmanDeptsEntity);
            }
        }, 100);
    }

    public void open() {
        ab_dl_work.openDrawer(Gravity.RIGHT);
    }

    public void close() {
        ab_dl_work.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Scans the chips in the strip and parses the id text from each one's tv_add_id; a chip that
     * is fading out still counts until ani's end callback removes it.
     */
    public boolean isHave(int id) {
        for (int i = 0; i < ll_add_contact.getChildCount(); i++) {
            View child = ll_add_contact.getChildAt(i);
            TextView tv_add_id = (TextView) child.findViewById(R.id.tv_add_id);
            int add_id = Integer.parseInt(tv_add_id.getText().toString());
            if (add_id == id) {
                return true;
            }
        }
        return false;
    }

    private void initAddContact() {
        final List<Integer> ids = GlobalPamas.ids;

        if (ids.size() == 0) {
            tv_choose.setVisibility(View.VISIBLE);
        } else {
            tv_choose.setVisibility(View.GONE);
        }
        for (int i = 0; i < ids.size(); i++) {
            final int id = ids.get(i);
            try {
                // Each id is looked up on its own, so an SQLException skips only that id's chip,
                // and the remaining ids are still restored.
                Contact contact = new ContactDao(this).getContactAttr(id);
                final String name = Utils.jointName(contact.last_name, contact.first_name);
                String imageUrl = contact.avatar;
                final String loginName = contact.person_id_mdm;
                int gender = contact.gender;
                final View view = getLayoutInflater().inflate(R.layout.sv_item_add_contact, null);
                ll_item_contact = (LinearLayout) view.findViewById(R.id.ll_item_contact);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 20 is in raw pixels, so the gap between chips changes with screen density.
                lp.leftMargin = 20;
                ll_item_contact.setLayoutParams(lp);
                ImageView iv_contact_icon = (ImageView) view.findViewById(R.id.iv_contact_icon);
                TextView tv_add_name = (TextView) view.findViewById(R.id.tv_add_name);
                TextView tv_add_id = (TextView) view.findViewById(R.id.tv_add_id);
                tv_add_name.setText(name);
                // The chip keeps its contact id as text, and isHave and the "-" path of
                // changeAddContact find chips by parsing it back.
                tv_add_id.setText(id + "");
                iv_contact_icon.setTag(imageUrl);
                // A null URL, the literal text "null" and an empty string all fall back to the
                // default icon.
                if (imageUrl == null || imageUrl.equals("null") || TextUtils.isEmpty(imageUrl)) {

                    iv_contact_icon.setImageResource(R.drawable.default_no_sex);
                } else {
                    ImageUtils.loadPathIcon( TAG,imageUrl, iv_contact_icon, gender);
                }

                ll_add_contact.addView(view);

                // The count is rewritten after each chip, so restoring three ids leaves the label
                // as text_ok followed by "(3)".
                tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(" + ll_add_contact.getChildCount() + ")");
                // Posting the scroll lets it run after the new chip is laid out, so the newest
                // chip ends up in view.
                sv_contact.post(new Runnable() {
                    public void run() {
                        sv_contact.fullScroll(View.FOCUS_RIGHT);
                    }
                });
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a chip starts its 300 ms fade-out, removes the check mark from
                        // the matching list row, and drops the id from the shared lists straight
                        // away.
                        ani(view);
                        if (!GlobalPamas.is_search_on) {
                            ContactDao contactDao = new ContactDao(AddressBookActivity.this);
                            ArrayList<Contact> arrayList = contactDao.getUserDeptAllPerson(GlobalPamas.deptID);
                            for (int i = 0; i < arrayList.size(); i++) {
                                // The row's index i in getUserDeptAllPerson(deptID) is its key in
                                // map_all and, after subtracting the first visible position, its
                                // child in Lv_all; for example, i = 12 with first visible 10 is
                                // child 2, and an off-screen row gives null, so only the map
                                // changes.
                                if (id == arrayList.get(i).id) {
                                    GlobalPamas.map_all.put(i, false);
                                    View item_child_view = GlobalPamas.Lv_all.getChildAt(i - GlobalPamas.Lv_all.getFirstVisiblePosition());
                                    if (item_child_view != null) {
                                        ImageView iv_add_contact = (ImageView) item_child_view.findViewById(R.id.iv_add_contact);
                                        iv_add_contact.setImageResource(R.drawable.bt_choose_f);
                                    }
                                    break;
                                }
                            }

                        } else {
                            // In search mode the search query runs on SerchThread, and handler2
                            // updates the views.
                            new SerchThread(id).start();
                        }
                        // The shared lists change at once, while the chip leaves the strip only
                        // when ani's animation ends.
                        removeDeleteContact(name, id, loginName);
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs the search query for GlobalPamas.key off the UI thread and passes only the index it
     * finds, through handler2, to the thread that owns the views.
     */
    class SerchThread extends Thread {
        private int id;

        public SerchThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            ContactDao contactDao = new ContactDao(AddressBookActivity.this);
            List<Contact> arrayList = contactDao.getContactSearchResultPerson(GlobalPamas.key);
            for (int i = 0; i < arrayList.size(); i++) {
                if (id == arrayList.get(i).id) {
                    // Same rule as the department list: the key is the row's position in the
                    // search result for GlobalPamas.key.
                    // 界面更新交给主线程
                    Message msg = handler2.obtainMessage();
                    msg.arg1 = i;
                    handler2.sendMessage(msg);
                    break;
                }
            }
        }
    }

    Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 holds the row's index in the search result, used both as the map_search key
            // and, minus the first visible position, as the Lv_search child.
            int i = msg.arg1;
            GlobalPamas.map_search.put(i, false);
            View item_child_view = GlobalPamas.Lv_search.getChildAt(i - GlobalPamas.Lv_search.getFirstVisiblePosition());
            if (item_child_view != null) {
                ImageView iv_add_contact = (ImageView) item_child_view.findViewById(R.id.iv_add_contact);
                if (iv_add_contact != null)
                    iv_add_contact.setImageResource(R.drawable.bt_choose_f);
            }
            return true;
        }
    });

    public void ani(final View view) {
        // The values 1, 0, 0 take alpha and both scales to zero halfway through the 300 ms and
        // hold them there, so the chip disappears after about 150 ms.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 0f);
        PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 0f);
        PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scalex, scaley);
        objectAnimator.setDuration(300).start();

        // The listener is added after start(), and the end callback still arrives because it fires
        // on a later frame.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Only now is the chip removed, after which the count label and the empty hint are
                // refreshed from the strip's child count.
                ll_add_contact.removeView(view);
                tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(" + ll_add_contact.getChildCount() + ")");
                if (ll_add_contact.getChildCount() == 0) {
                    tv_choose.setVisibility(View.VISIBLE);
                } else {
                    tv_choose.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * 在删除时，移除对应Id
     */
    public void removeDeleteContact(String name, int id, String loginName) {
        // Removal goes by value; boxing the id picks List.remove(Object), whereas a plain int
        // would remove by position.
        final List<Integer> ids = GlobalPamas.ids;
        List<String> names = GlobalPamas.names;
        List<String> userNames = GlobalPamas.userNames;
        if (ids.contains(id)) {
            ids.remove(new Integer(id));
        }
        // Names are matched with equals, so when two contacts share a name, the first entry with
        // that name is the one removed.
        if (names.contains(name)) {
            names.remove(new String(name));
        }
        if (userNames.contains(loginName)) {
            userNames.remove(new String(loginName));
        }

        // These write the same list objects back, so GlobalPamas already saw the removals.
        GlobalPamas.ids = ids;
        GlobalPamas.names = names;
        GlobalPamas.userNames = userNames;
    }

    /**
     * pos is the tapped row's screen position, and lv is not used here; "-" removes the contact
     * and fades out its chips, while any other add value appends it, and only "+" checks for a
     * duplicate before doing so.
     */
    public void changeAddContact(final String name, final int id, final String loginName, final String imageUrl, final int gender, final String add, final int pos[], final ListView lv) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        TranslateAnimation tranAnim;

        // Screen y becomes layout y by subtracting the space above the drawer layout; with a 1920
        // px screen, a 1845 px layout and pos[1] 600, y is 525.
        int y = pos[1] - (screenHeight - ab_dl_work.getHeight());

        // The flight ends 90 px left of the confirm button's width from the right edge; with a
        // width of 1080 and a button width of 200, x is 790.
        int x = ab_dl_work.getWidth() - tv_commit.getWidth() - 90;

        if (add.equals("+")) {
            List<Integer> ids = GlobalPamas.ids;
            for (int i = 0; i < ids.size(); i++) {
                if (id == ids.get(i)) {
                    return;
                }
            }
        }

        if (add.equals("-")) {

            removeDeleteContact(name, id, loginName);
            for (int i = 0; i < ll_add_contact.getChildCount(); i++) {
                final View childView = ll_add_contact.getChildAt(i);
                TextView tv_add_id_child = (TextView) childView.findViewById(R.id.tv_add_id);
                if (tv_add_id_child != null) {
                    int add_id = Integer.parseInt(tv_add_id_child.getText().toString());
                    if (id == add_id) {
                        // Every chip with this id gets animated out, so duplicates in the strip
                        // are all removed.
                        ani(childView);
                    }
                }
            }

        } else {
            GlobalPamas.names.add(name);
            GlobalPamas.userNames.add(loginName);
            GlobalPamas.ids.add(id);

            final ArrayList<View> views = new ArrayList<View>();
            // Two identical chips are inflated: one flies across in rl_work_left and the other
            // stays in the strip.
            for (int i = 0; i < 2; i++) {
                final View view = getLayoutInflater().inflate(R.layout.sv_item_add_contact, null);
                ll_item_contact = (LinearLayout) view.findViewById(R.id.ll_item_contact);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 20;
                ll_item_contact.setLayoutParams(lp);
                ImageView iv_contact_icon = (ImageView) view.findViewById(R.id.iv_contact_icon);
                TextView tv_add_name = (TextView) view.findViewById(R.id.tv_add_name);
                TextView tv_add_id = (TextView) view.findViewById(R.id.tv_add_id);
                tv_add_name.setText(name);
                tv_add_id.setText(id + "");
                iv_contact_icon.setTag(imageUrl);

                if (imageUrl == null || imageUrl.equals("null") || TextUtils.isEmpty(imageUrl)) {

                    iv_contact_icon.setImageResource(R.drawable.default_no_sex);
                } else {
                    ImageUtils.loadPathIcon( TAG,imageUrl, iv_contact_icon, gender);
                }

                views.add(view);
            }

            // views[1] 做飞入动画，结束后把 views[0] 加入已选列表
            tranAnim = new TranslateAnimation(pos[0], x, y, rl_work_left.getHeight() - ll_item_contact.getHeight() - 130);

            tranAnim.setDuration(300);
            tranAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the flight ends, the flying copy is swapped for the strip copy, and
                    // then the count and the hint are refreshed.
                    rl_work_left.removeView(views.get(1));

                    ll_add_contact.addView(views.get(0));

                    tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(" + ll_add_contact.getChildCount() + ")");

                    if (ll_add_contact.getChildCount() == 0) {
                        tv_choose.setVisibility(View.VISIBLE);
                    } else {
                        tv_choose.setVisibility(View.GONE);
                    }
                    sv_contact.post(new Runnable() {
                        public void run() {
                            sv_contact.fullScroll(ScrollView.FOCUS_RIGHT);
                        }
                    });

                }
            });
            // The animation is set before the view is attached, and it starts once the view is
            // first drawn.
            views.get(1).startAnimation(tranAnim);
            rl_work_left.addView(views.get(1));

            sv_contact.post(new Runnable() {
                public void run() {
                    sv_contact.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });

            // The strip chip's click handler works just like the one in initAddContact, with the
            // same two branches for department and search.
            views.get(0).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    ani(views.get(0));

                    if (!GlobalPamas.is_search_on) {
                        ContactDao contactDao = new ContactDao(AddressBookActivity.this);
                        ArrayList<Contact> arrayList = contactDao.getUserDeptAllPerson(GlobalPamas.deptID);
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (id == arrayList.get(i).id) {
                                GlobalPamas.map_all.put(i, false);
                                View item_child_view = GlobalPamas.Lv_all.getChildAt(i - GlobalPamas.Lv_all.getFirstVisiblePosition());
                                if (item_child_view != null) {
                                    ImageView iv_add_contact = (ImageView) item_child_view.findViewById(R.id.iv_add_contact);
                                    iv_add_contact.setImageResource(R.drawable.bt_choose_f);
                                }
                                break;
                            }
                        }

                    } else {
                        new SerchThread(id).start();
                    }

                    removeDeleteContact(name, id, loginName);
                }
            });

        }
    }

    /**
     * 监听返回按钮点击
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the drawer first, then cancels an active search, and only then
        // clears the markers and finishes; it is consumed in all three cases, and other keys go to
        // the superclass.
        boolean isChildDeal = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (ab_dl_work.isDrawerOpen(Gravity.RIGHT)) {
                close();
            } else {
                if (GlobalPamas.is_search_on) {
                    fragmentThird.cancelSearch();
                } else {
                    GlobalPamas.addressBook = "";
                    GlobalPamas.oa = "";
                    this.finish();
                }
            }

            isChildDeal = true;
        } else {
            isChildDeal = super.onKeyDown(keyCode, event);
        }
        return isChildDeal;
    }

    @Override
    public void finish() {
        // Runs on every exit: listNoCheck is always cleared, while the selection lists are cleared
        // only in modes PASS_V_ZOOM and PASS_V_IM.
        GlobalPamas.listNoCheck = null;
        // 清空搜索的部门和标签
        String tempValue = this.getIntent().getStringExtra("JS_CONTACT");
        // Only callers that pass "JS_CONTACT" with the value "JS_CONTACT_VALUE" get range,
        // rangeFlag and the department position reset, with deptID set to 0 and deptParentID to
        // -1.
        if (tempValue != null && tempValue.equals("JS_CONTACT_VALUE")) {
            GlobalPamas.range = "";
            GlobalPamas.rangeFlag = "";
            GlobalPamas.deptID = 0;
            GlobalPamas.deptParentID = -1;
        }
        GlobalPamas.addressBook = "";
        if (passType == Constants.PASS_V_ZOOM || passType == Constants.PASS_V_IM)
            clearChooseContactData();
        GlobalPamas.is_search_on = false;
        super.finish();
    }

    private void clearChooseContactData() {
        GlobalPamas.AB_IS_SLT_USER = false;//多选需要提示是否是已选人员
        GlobalPamas.addressBook = "";
        // Fresh lists are assigned rather than the old ones being cleared, so anything still
        // holding the old list objects keeps their contents.
        GlobalPamas.names = null;
        GlobalPamas.ids = null;
        GlobalPamas.userNames = null;
        GlobalPamas.names = new ArrayList<String>();
        GlobalPamas.userNames = new ArrayList<String>();
        GlobalPamas.ids = new ArrayList<Integer>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels the image loads started with TAG in the chip builders.
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
