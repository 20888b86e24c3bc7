/*
 * Builds a desktop screen with two parts: a list of module rows read from the local desktop
 * database, and a strip that cycles through today's schedule entries. On creation it sizes item
 * images from the screen width and binds the adapter. When the database enables schedules, it also
 * fetches meetings; the network callback posts to handler, which starts a chain of animations in
 * which each view's animation callback adds the next entry. Verify fetches badge counts and
 * reloads the list from the database while the fragment is visible, and onResume refreshes the
 * date text, the title and the gesture-lock module array. A successful result from the lock screen
 * opens the adapter's dTop item.
 */
package com.priderix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.adapter.DeskTopListAdapter;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.model.DeskListMeetingEntity;
import com.priderix.android.model.DeskMeetingEntity;
import com.priderix.android.model.GestureLockEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentSecond extends BaseFragment {
    public static final String TAG = "FragmentSecond";
    /**
     * Request code matched in onActivityResult; a RESULT_OK result with this code opens the
     * adapter's dTop item.
     */
    private static final int INTENT_LOCK_REQUESTCODE = 101;
    private ListView desk_listview;
    private Context mcontext;
    /**
     * Rows of desktop items from DesktopDao.getListDesk; updateUI gives the adapter a fresh query
     * instead of changing this field.
     */
    private List<List<Desktop>> desk_list;

    private DeskTopListAdapter adapter;
    private TextView tv_title;
    private RelativeLayout rl_meetings;
    private LinearLayout ll_meeting;
    private TextView tv_meeting_null;
    /**
     * Meeting entries from the last successful fetch; after a non-empty fetch, index 0 is a header
     * entry holding only date_meeting, so the carousel cycles the header and then the entries.
     */
    private List<DeskMeetingEntity> listMeeting;
    private String deskName;

    /**
     * Weekday, date and morning/afternoon text from getStrMeeting, set in initView and again in
     * each onResume.
     */
    private String date_meeting;
    /**
     * Module array from the saved gesture-lock settings, handed to the adapter; it is null until
     * getGesturelock finds a saved list.
     */
    private int[] module_on = null;

    //图片的宽高
    private int ivWidth;
    /**
     * Image size in pixels for the adapter: the width is a quarter of the screen width in dip
     * converted to pixels, and the height is about 0.9 of the width.
     */
    private int ivHeight;


    /**
     * Title for the header; it is only read in onResume, so it must be set before the fragment
     * resumes.
     */
    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second, null);

        int pad = Utils.getScreenWidthDip(getActivity());

        // pad/4 is integer division, so a 361 dip wide screen gives 90 dip before conversion.
        ivWidth = Utils.dip2px(getActivity(),pad/4);

        // Adding 0.5 before rounding pushes the result up: a 200 px width gives 180 + 0.5 = 180.5,
        // which rounds to 181.
        ivHeight = Math.round(ivWidth * 0.9f + 0.5f);

        mcontext = getActivity();

        listMeeting =new ArrayList<>();
        // Order matters: initView finds the views and sets date_meeting, which initMeeting shows,
        // and initAdapater needs ivWidth and ivHeight from above.
        initView(view);
        initAdapater();
        initMeeting();

        // Badge counts are fetched on each creation and again each time onHiddenChanged shows the
        // fragment.
        Verify();
        return view;
    }

    private void initView(View view){
        LinearLayout bt_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
        bt_back.setVisibility(View.GONE);
        desk_listview=(ListView)view.findViewById(R.id.desk_lv_module);

        tv_title=(TextView)view.findViewById(R.id.head_tv_title);
        rl_meetings =(RelativeLayout)view.findViewById(R.id.rl_meetings);
        ll_meeting =(LinearLayout)view.findViewById(R.id.ll_meeting);
        tv_meeting_null =(TextView)view.findViewById(R.id.tv_meeting_null);
        date_meeting=getStrMeeting();
    }
    private void initMeeting(){

        // queryDeskSchedule decides whether the schedule strip appears at all; when it returns
        // false, no meeting request is made.
        if(new DesktopDao(getActivity()).queryDeskSchedule()) {
            rl_meetings.setVisibility(View.VISIBLE);

            // The date text shows at once, before the fetch returns; handler later hides it when
            // entries are found, or appends the no-schedule text.
            tv_meeting_null.setText(date_meeting);
            tv_meeting_null.setVisibility(View.VISIBLE);
            getMeeting();
        }else
            rl_meetings.setVisibility(View.GONE);


    }

    /**
     * Fetches meetings and reports back only through handler messages: 1 when the parsed list has
     * entries, and 0 for an error, a null data list or an empty one.
     */
    private void getMeeting(){
        DesktopLogic logic = new DesktopLogic() {
            @Override
            public void updateUIByError(RequestBaseResult data) {

                handler.sendEmptyMessage(0);
            }

            @Override
            public void updateUIBySucess(String data) {
                Gson gson = new Gson();
                DeskListMeetingEntity deskListMeeting =gson.fromJson(data, DeskListMeetingEntity.class);
                listMeeting =deskListMeeting.data;
                if(listMeeting!=null) {
                    if (listMeeting.size() > 0) {

                        DeskMeetingEntity deskmeeting = new DeskMeetingEntity();
                        deskmeeting.schedule_name = date_meeting;
                        // The header entry carries only the date text; addMeeting shows it as
                        // plain text when playNum is 0 and gives it no click handler.
                        listMeeting.add(0, deskmeeting);

                        handler.sendEmptyMessage(1);
                    } else
                        handler.sendEmptyMessage(0);
                }else
                    handler.sendEmptyMessage(0);
            }
        };


        logic.getMeeting();
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment; getMeeting's callbacks
     * post here so that view changes run on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Case 0 means there is nothing to show, so the no-schedule message is
                    // appended to the date and the strip is emptied and hidden.
                    tv_meeting_null.setText(date_meeting + "," + mcontext.getString(R.string.text_schedule_null));
                    tv_meeting_null.setVisibility(View.VISIBLE);

                    ll_meeting.removeAllViews();
                    ll_meeting.setVisibility(View.GONE);

                    break;
                case 1:
                    // Case 1 clears any earlier carousel, starts a new one with the date header
                    // and resets playNum; the first MeetingPlay call, made when the header's
                    // animation starts, then moves it to 1, the first real entry.
                    ll_meeting.removeAllViews();
                    ll_meeting.setVisibility(View.VISIBLE);
                    addMeetingOne();
                    tv_meeting_null.setVisibility(View.GONE);
                    playNum=0;
                    break;

            }
        }
    };



    /**
     * Index into listMeeting of the entry most recently added to the strip.
     */
    private int playNum=0;

    /**
     * Advances playNum and adds that entry, wrapping to 0 (the date header) past the last index;
     * with a header and two entries the order runs 1, 2, 0, 1 and so on.
     */
    private void MeetingPlay(){
            playNum++;
            if (playNum > listMeeting.size()-1) {
                playNum = 0;
            }
            addMeeting(listMeeting.get(playNum));
    }

    /**
     * Starts the carousel by adding a view with the date text that plays the out animation; when
     * that animation starts, MeetingPlay slides in the first entry while the header leaves.
     */
    private void addMeetingOne(){
        Animation anim_out = AnimationUtils.loadAnimation(mcontext, R.anim.desktop_meeting_out);

        final View meetingView1 = LayoutInflater.from(mcontext).inflate(R.layout.fragment_desk_meeting, null);

        TextView tv = (TextView) meetingView1.findViewById(R.id.tv_meeting);

        tv.setText(date_meeting);

        meetingView1.startAnimation(anim_out);

        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                MeetingPlay();

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                meetingView1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        ll_meeting.addView(meetingView1);

    }
    /**
     * Adds one entry view that plays the in animation and then the out animation; the end of the
     * in animation calls MeetingPlay, so each view adds the next one and the cycle keeps running
     * without a timer.
     */
    private void addMeeting(final DeskMeetingEntity deskMeetingEntity){

        Animation anim_in = AnimationUtils.loadAnimation(mcontext, R.anim.desktop_meeting_in);


        final Animation anim_out = AnimationUtils.loadAnimation(mcontext, R.anim.desktop_meeting_out);

        final View meetingView = LayoutInflater.from(mcontext).inflate(R.layout.fragment_desk_meeting, null);
        TextView tv = (TextView) meetingView.findViewById(R.id.tv_meeting);

        if(playNum==0){
            tv.setText(deskMeetingEntity.schedule_name);
        }else {

            // A null place becomes an empty string so the joined text does not contain the word
            // null.
            if (deskMeetingEntity.schedule_place == null) {
                deskMeetingEntity.schedule_place = "";
            }

            String st;
            // An is_allday value of "0" shows the start-end times, and any other value shows the
            // all-day label; the place and the name follow in both cases.
            if (deskMeetingEntity.is_allday.equals("0")) {
                st = deskMeetingEntity.schedule_start_time + "-" + deskMeetingEntity.schedule_end_time + "  " +
                        deskMeetingEntity.schedule_place + "  " + deskMeetingEntity.schedule_name;
            } else
                st = getString(R.string.text_schedule_allday) + "  " +
                        deskMeetingEntity.schedule_place + "  " + deskMeetingEntity.schedule_name;
            tv.setText(st);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Only entries other than the header get a click handler, and it opens the
                    // entry's url.
                    hxgoto(deskMeetingEntity.url);

                }
            });

        }
        meetingView.startAnimation(anim_in);

        anim_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                meetingView.startAnimation(anim_out);
                MeetingPlay();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                meetingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_meeting.addView(meetingView);
        // Each cycle step adds a view, so the oldest child is removed once there are more than
        // four, which keeps at most four views in the strip.
        if(ll_meeting.getChildCount()>4)
            ll_meeting.removeViews(0,1);


    }

    /**
     * Loads module_on from saved settings: when gesturelock is not "-1" and module_list_lock holds
     * JSON, its module_list is used. If gesturelock is set but the list string is empty, module_on
     * keeps its earlier value; if gesturelock is "-1" or absent, module_on becomes null.
     */
    private void getGesturelock(){
        if (!getSaveStringData("gesturelock","-1").equals("-1")){
            String module_list =getSaveStringData("module_list_lock","");



            if(!module_list.equals("")){
                Gson gson = new Gson();
                GestureLockEntity gesture=gson.fromJson(module_list, GestureLockEntity.class);

                module_on =gesture.module_list;


            }
        }else
            module_on =null;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetch badge counts again each time the fragment becomes visible.
        if (!hidden) {

            Verify();
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // Recomputed on each resume so the date and morning/afternoon text stay current; the strip
        // itself is not rebuilt here.
        date_meeting = getStrMeeting();
        tv_title.setText(deskName);
        tv_title.setVisibility(View.VISIBLE);


        // The adapter reads module_on directly, so the list is redrawn after the lock settings are
        // reloaded.
        getGesturelock();
        adapter.module_on =module_on;

        adapter.notifyDataSetChanged();

    }




    private void hxgoto(String urls) {

        String url = urls.replace("hxoagoto://", "").replace("http/", "http://").replace("https/", "https://");
        Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("moduleName", getString(R.string.meeting_title));
        startActivity(intent);

    }
    /**
     * Builds the weekday, the yyyy-MM-dd date and a morning or afternoon label; hours 0 to 11 give
     * morning, so 11:59 is morning and 12:00 is afternoon.
     */
    private String getStrMeeting(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance(Locale.CHINESE);
        Date dd= c.getTime();
        String date = sdf.format(dd);

        String week = getWeek(c.get(Calendar.DAY_OF_WEEK));

        int h =c.get(Calendar.HOUR_OF_DAY);

        if(h <12)
            return week + " " + date + " "+getString(R.string.text_morning);
        else
            return week + " " + date + " "+getString(R.string.text_afternoon);

    }
    /**
     * Maps a Calendar.DAY_OF_WEEK value (SUNDAY 1 through SATURDAY 7) to its label; any other
     * value returns an empty string.
     */
    private String getWeek(int day){
        String dateWeek ="";
        switch (day){
            case Calendar.SUNDAY:
                dateWeek =getString(R.string.text_Sunday);
                break;

            case Calendar.MONDAY:
                dateWeek =getString(R.string.text_Monday);
                break;
            case Calendar.TUESDAY:
                dateWeek =getString(R.string.text_Tuesday);
                break;
            case Calendar.WEDNESDAY:
                dateWeek =getString(R.string.text_Wednesday);
                break;
            case Calendar.THURSDAY:
                dateWeek =getString(R.string.text_Thursday);
                break;
            case Calendar.FRIDAY:
                dateWeek =getString(R.string.text_Friday);
                break;
            case Calendar.SATURDAY:
                dateWeek =getString(R.string.text_Saturday);
                break;
        }

        return dateWeek;

    }

    /**
     * Requests badge counts. The success callbacks reload the list from the database only when
     * their flag is true and the fragment is visible, and errors are shown only while it is
     * visible.
     */
    private void Verify(){
        DesktopLogic logic = new DesktopLogic() {
            @Override
            public void updateUIByError(RequestBaseResult data) {
                if (isVisible()) {
                    dealErrorMsg("", data, false);
                }
            }

            @Override
            public void updateUISucess(boolean b) {
                if (b && isVisible()) {

                    updateUI();
                }
            }

            @Override
            public void MarkNumDataSucess(boolean b) {
                if (b && isVisible()) {

                    updateUI();
                }
            }
        };

        logic.getMarkNum(getActivity());
    }


    @Override
    public void onStop() {
        // Reloads rows from the database before stopping, so the adapter holds current data when
        // the fragment returns.
        updateUI();
        super.onStop();
    }

    /**
     * Reads the rows once and builds the adapter; module_on is still null here because
     * getGesturelock first runs in onResume.
     */
    private void initAdapater() {

        desk_list = new DesktopDao(getActivity()).getListDesk();
        adapter = new DeskTopListAdapter(this, desk_list,ivWidth,ivHeight,module_on);
        desk_listview.setAdapter(adapter);

    }

    /**
     * Queries the database again and swaps the adapter's list; desk_list keeps the first query.
     */
    private void updateUI() {
        List<List<Desktop>> newdesk_list = new DesktopDao(getActivity()).getListDesk();

        adapter.list = newdesk_list;
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_LOCK_REQUESTCODE:
                if (resultCode == getActivity().RESULT_OK) {
                    // When gesturelock_iscb is true (the default is true), the unlock time is
                    // saved under gesturelock_time.
                    if (getSaveBooleanData("gesturelock_iscb", true))
                        saveData("gesturelock_time", Utils.getTimeLong().longValue());

                    // The adapter must have set dTop before the lock screen was opened; its badge
                    // is cleared by setting num to "-1" before the item is opened.
                    Desktop desktop = adapter.dTop;

                    if(!desktop.num.equals("-1")) {
                        desktop.num = "-1";
                        adapter.hideBadge(desktop);
                    }
                    adapter.intent2Html(desktop);


                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels image downloads tagged with TAG when the fragment is destroyed.
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
