/*
 * Shows a list of desktop modules, each with a gesture-lock switch, plus a header switch that sets
 * them all, and sends the chosen set to the server when asked. initSettingData builds the rows
 * from the stored desktop groups plus one added to-do entry. It fills map from module id to
 * on/off, starting every row off and turning on the ids saved under "module_list_lock". Row clicks
 * flip map entries, while the header writes every row through the adapter's mapSet. updateSetting
 * reads the on ids through getSwitchStatus, posts them only when they differ from module_on, and
 * stores them as the new saved list on an "ok" reply.
 */
package com.priderix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.GestureLockLogic;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.SafetySetActivity;
import com.priderix.android.adapter.SlidingRightGestureAdapter;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.model.GestureLockEntity;
import com.priderix.android.model.response.RequestBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 侧滑桌面模块手势锁开关设置的fragment
 */

public class FragmentSlidingDeskTop extends BaseFragment {

    /**
     * Passed to ImageDownloadLogic.cancelRequest in onDestroy, so image requests under this tag
     * are cancelled when the fragment is destroyed.
     */
    public static final String TAG = "FragmentSlidingDeskTop";
    private SlidingRightGestureAdapter srsAdapter;
    private View view;
    private ListView listView;
    private List<Desktop> deskTops;
    /**
     * Each inner list is one group; initSettingData flattens all groups, in order, into deskTops,
     * the row list the adapter shows.
     */
    private List<List<Desktop>> deskList;// 当前显示的应用
    /**
     * Ids saved at the last successful update; it starts as an empty array rather than null, so
     * getSwitchStatus can compare lengths when nothing was saved yet.
     */
    private int[] module_on = new int[0];
    /**
     * Key is the parsed module_id, value is whether that module's gesture lock is on; ids from the
     * saved list become keys even when no row has them.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> map = new HashMap<>();

    private ImageView iv_all;
    /**
     * Read from "all_gesturelock" with default false before initView picks the header drawable.
     */
    private boolean allOn = true;
    /**
     * Set by getSwitchStatus once the on ids differ from module_on; updateSetting posts only when
     * it is true.
     */
    private boolean isSave = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sliding_desktop, null);
        // Must be read before initView, which draws the header icon from it.
        allOn = getSaveBooleanData("all_gesturelock", false);
        initView();
        // initView must run first, because this method uses the listView and iv_all that it finds.
        initSettingData();
        return view;
    }

    private void initView() {
        TextView tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        LinearLayout btn_back = (LinearLayout) view.findViewById(R.id.head_bt_back);

        tv_title.setText(getString(R.string.slidingDeskTop_title));
        btn_back.setVisibility(View.VISIBLE);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when hosted in SafetySetActivity; under any other activity the back
                // button does nothing.
                if (getActivity() instanceof SafetySetActivity) {
                    SafetySetActivity safetyset = (SafetySetActivity) getActivity();
                    safetyset.close();
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.sliding_desktop_listView);
        //header
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gesture_desk_allswitch, null);
        iv_all = (ImageView) headerView.findViewById(R.id.msg_setting_all_switch);
        // The header is added here, before initSettingData sets the adapter on the list.
        listView.addHeaderView(headerView);
        if (allOn) {
            iv_all.setBackgroundResource(R.drawable.switch_on);
        } else {
            iv_all.setBackgroundResource(R.drawable.switch_off);
        }
    }

    public void initSettingData() {
        // An empty string means nothing was saved, and module_on keeps its earlier value (the
        // empty array on first load).
        String moduleList = getSaveStringData("module_list_lock","");
        if (!moduleList.equals("")) {
            // The JSON has the form written by updateSetting's success callback: a
            // GestureLockEntity holding module_list.
            GestureLockEntity gesture = new Gson().fromJson(moduleList, GestureLockEntity.class);
            if (gesture.module_list != null) {
                module_on = gesture.module_list;
            }
        }
        deskTops = new ArrayList<>();
        deskList = new DesktopDao(getActivity()).getListDesk();

        map.clear();
        //待办已阅单独处理
        Desktop dt = new Desktop();
        dt.module_id = "-1";
        dt.type = 10;

        dt.setGroup_name(getString(R.string.first_title));
        dt.setName(getString(R.string.ToDoToRead_title));
        dt.group_name_en = getString(R.string.first_title);
        dt.name_en = getString(R.string.ToDoToRead_title);

        dt.picurl = null;
        deskTops.add(dt);

        //遍历桌面数据
        for (int i = 0; i < deskList.size(); i++) {
            List<Desktop> desktop = deskList.get(i);
            Desktop desk = desktop.get(0);
            desk.type = 10;
            deskTops.addAll(desktop);
        }

        // module_id must be numeric text or parseInt throws NumberFormatException; repeated ids
        // share one map entry.
        for (Desktop desk : deskTops) {
            map.put(Integer.parseInt(desk.module_id), false);
        }

        // Saved ids override the default false; for example, saved {-1, 7} turns on the to-do row
        // and module 7, and every other row stays off.
        if (module_on != null) {
            //遍历开启的模块
            for (int setOn : module_on) {
                map.put(setOn, true);
            }
        }

        // The adapter gets the same map instance that OnItemSwitchClickListener and
        // getSwitchStatus read.
        srsAdapter = new SlidingRightGestureAdapter(getActivity(), deskTops, map, new OnItemSwitchClickListener());
        listView.setAdapter(srsAdapter);
        srsAdapter.notifyDataSetChanged();

        iv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header writes its new state to storage at once, but the per-module states go
                // only into the adapter's mapSet; nothing reaches the server until updateSetting.
                if (allOn) {
                    allOn = false;
                    saveData("all_gesturelock", false);
                    iv_all.setBackgroundResource(R.drawable.switch_off);

                    for (Desktop dt : deskTops) {
                        srsAdapter.mapSet.put(Integer.parseInt(dt.module_id), false);
                    }
                    srsAdapter.notifyDataSetChanged();
                } else {
                    allOn = true;
                    saveData("all_gesturelock", true);
                    iv_all.setBackgroundResource(R.drawable.switch_on);

                    for (Desktop dt : deskTops) {
                        srsAdapter.mapSet.put(Integer.parseInt(dt.module_id), true);
                    }
                    srsAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    public class OnItemSwitchClickListener implements SlidingRightGestureAdapter.OnSwitchClickListener {
        @Override
        public void onClick(int position, Desktop item) {
            // map.get is unboxed, so the clicked id must already be a key, which initSettingData
            // ensures for every row.
            if (map.get(Integer.parseInt(item.module_id))) {
                map.put(Integer.parseInt(item.module_id), false);
            } else {
                map.put(Integer.parseInt(item.module_id), true);
            }
            srsAdapter.notifyDataSetChanged();
        }
    }

    //根据开关状态返回数据
    public int[] getSwitchStatus() {
        // Collects the ids that are on, skipping key 0, in HashMap iteration order, so the checks
        // below compare position by position in that order.
        List<Integer> list = new ArrayList<>();

        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            if (entry.getKey() != 0 && entry.getValue()) {
                list.add(entry.getKey());
            }
        }

        int[] module_list = new int[list.size()];
        // A length change means a module was switched on or off; for example, saved {3,5} with
        // only 3 now on gives lengths 2 and 1.
        if (module_list.length != module_on.length) {
            isSave = true;
        }
        // At the same length, any position whose id differs from module_on counts as a change; for
        // example, saved {3,5} against {3,6} differs at index 1.
        for (int i = 0; i < list.size(); i++) {
            if (module_on.length > i) {
                if (module_on[i] != list.get(i)) {
                    isSave = true;
                }
            } else {
                isSave = true;
            }
            module_list[i] = list.get(i);
        }
        return module_list;
    }

    public void updateSetting() {
        // Computing the list also sets isSave, which decides below whether anything is posted.
        final int[] module_list = getSwitchStatus();
        GestureLockLogic logic = new GestureLockLogic(){
            @Override
            public void updateUIBySucess(RequestBaseResult msg) {
                super.updateUIBySucess(msg);
                dismissDialog();
                // Only a reply whose msg is "ok" saves the list and shows the toast; any other
                // reply just closes the wait dialog.
                if (msg.msg.equals("ok")) {
                    Toast.makeText(getActivity(),getString(R.string.gesture_setting_succeed),Toast.LENGTH_SHORT).show();
                    GestureLockEntity gesture = new GestureLockEntity();
                    // The callback keeps the array computed before the post, so switch clicks made
                    // while the request runs do not change what is saved.
                    gesture.module_list = module_list;
                    saveData("module_list_lock",new Gson().toJson(gesture));
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult msg) {
                super.updateUIByError(msg);
                dismissDialog();
                dealErrorMsg("",msg,false);
            }
        };

        // When nothing changed since the saved list, no request is sent and no wait dialog
        // appears.
        if (isSave) {
            showWaitDialog("");
            logic.postModule(module_list);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
