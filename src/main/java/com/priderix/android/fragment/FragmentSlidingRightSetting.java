/*
 * Shows the modules marked for the settings list, each with an on/off switch, plus a header switch
 * for all of them, and sends the ids that are off to the server. initSettingData starts every
 * shown module on in map, then lets each stored Setting switch its orderIndex on or off. It also
 * sets the IMManager notify flag from the setting of the module returned for 888. Row clicks flip
 * map entries, and the header writes all rows through the adapter's mapSet. updateSetting posts
 * the off ids; on an "ok" reply the stored settings are replaced with one entry per off id, and
 * the screen is rebuilt from them.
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

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.SettingLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.MySetActivity;
import com.priderix.android.adapter.SlidingRightSettingAdapter;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.dbDao.SettingDao;
import com.priderix.android.model.Setting;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.SettingsResult;
import com.ralnozo.ecloud.manager.IMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 侧滑设置的fragment
 */

public class FragmentSlidingRightSetting extends BaseFragment {
    public final String TAG = "FragmentSlidingRightSetting";
    private SlidingRightSettingAdapter srsAdapter;
    private View view;
    private ListView listView;
    /**
     * Rows returned by queryIsShowInSetting; these are the modules the list and the header switch
     * act on.
     */
    private List<Desktop> deskTops;
    /**
     * Stored settings; each gives a module id in orderIndex and its state in isOpen, where 1 means
     * on.
     */
    private List<Setting> settings;
    private SettingDao settingDao;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> map = new HashMap<>();

    private ImageView iv_all;
    private boolean allOn = true;

    /**
     * The desktop returned for 888 and its parsed id; imID stays 0 when there is none, and every
     * use of imID first checks that imDesktop is not null.
     */
    private Desktop imDesktop = null;
    private int imID = 0;

    /**
     * Shared IMManager instance whose notify flag follows the IM module's switch.
     */
    private IMManager mIMmanager;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sliding_right_setting, null);
        // Unlike the desktop screen, the stored flag defaults to true. The header icon and this
        // flag are then set by isAllopen from the shown modules' states.
        allOn = getSaveBooleanData("all_switch", true);
        // Created before initSettingData, which reads the stored settings through it; the success
        // callback in updateSetting also uses it to rewrite them.
        settingDao = new SettingDao(getActivity());
        mIMmanager = IMManager.getInstance();
        initView();
        initSettingData();
        return view;
    }


    private void initView() {
        TextView tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        LinearLayout btn_back = (LinearLayout) view.findViewById(R.id.head_bt_back);

        tv_title.setText(getString(R.string.slidingRightSetting_title));
        btn_back.setVisibility(View.VISIBLE);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes MainActivity or MySetActivity; under any other host it does nothing.
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.close();
                } else if (getActivity() instanceof MySetActivity) {
                    MySetActivity mySetActivity = (MySetActivity) getActivity();
                    mySetActivity.close();
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.sliding_right_listView);
        //header
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_msg_setting_allswitch, null);
        iv_all = (ImageView) headerView.findViewById(R.id.msg_setting_all_switch);
        listView.addHeaderView(headerView);
    }


    public void initSettingData() {
        deskTops = new DesktopDao(getActivity()).queryIsShowInSetting();
        settings = settingDao.getSettings();
        map.clear();
        for (Desktop dt : deskTops) {
            // Every shown module starts on, so only modules with a stored Setting can show off;
            // for example, rows 3 and 5 with a stored {orderIndex 5, isOpen 0} give {3:true,
            // 5:false}.
            map.put(Integer.parseInt(dt.module_id), true);
        }
        imDesktop = new DesktopDao(getActivity()).queryDeskTop(888);// im模块
        if (imDesktop != null) {
            imID = Integer.parseInt(imDesktop.module_id);
        }
        // Reset to on before the loop, so that without a stored setting for the IM module its
        // notifications stay on.
        mIMmanager.setIsNotify(true);
        // 遍历不显示的模块
        for (Setting set : settings) {
            // Settings for modules not in deskTops still add keys, so getSwitchStatus reports them
            // as off too.
            map.put(set.orderIndex, set.isOpen == 1);
            if (imDesktop != null && set.orderIndex == imID) {
                if (set.isOpen == 1) {// 通知=开
                    mIMmanager.setIsNotify(true);
                } else {
                    mIMmanager.setIsNotify(false);
                }
            }
        }

        // Replaces the allOn read from storage with a value derived from the shown modules, and
        // sets the header icon to match.
        isAllopen();
        srsAdapter = new SlidingRightSettingAdapter(getContext(), deskTops, map, new OnItemSwitchClickListener());
        listView.setAdapter(srsAdapter);
        srsAdapter.notifyDataSetChanged();

        iv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header writes its new state to storage at once, but the per-module states go
                // only into the adapter's mapSet until updateSetting posts them.
                if (allOn) {
                    allOn = false;
                    saveData("all_switch", false);
                    iv_all.setBackgroundResource(R.drawable.switch_off);

                    for (Desktop dt : deskTops) {
                        srsAdapter.mapSet.put(Integer.parseInt(dt.module_id), false);
                    }
                    srsAdapter.notifyDataSetChanged();
                } else {
                    allOn = true;
                    saveData("all_switch", true);
                    iv_all.setBackgroundResource(R.drawable.switch_on);

                    for (Desktop dt : deskTops) {
                        srsAdapter.mapSet.put(Integer.parseInt(dt.module_id), true);
                    }
                    srsAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    public class OnItemSwitchClickListener implements SlidingRightSettingAdapter.OnSwitchClickListener {
        @Override
        public void onClick(int position, Desktop item) {
            // map.get is unboxed, so the clicked id must already be a key, which initSettingData
            // ensures for every shown row.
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
        // Collects the ids that are off, skipping key 0, in HashMap iteration order.
        List<Integer> list = new ArrayList<>();

        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            if (entry.getKey() != 0 && !entry.getValue()) {
                list.add(entry.getKey());
            }
        }

        int[] disabled_modules = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            int id = list.get(i);
            disabled_modules[i] = id;
            // This only turns IM notifications off; they come back on only when initSettingData
            // reloads stored settings that have the IM module on or no setting for it.
            if (imDesktop != null && id == imID) {
                mIMmanager.setIsNotify(false);
            }
        }


        return disabled_modules;
    }

    public void updateSetting() {

        int[] disabled_modules = getSwitchStatus();

        SettingLogic settingLogic = new SettingLogic() {
            @Override
            public void updateUIBySucess(SettingsResult msg) {
                // A null reply, or one whose msg is not "ok", leaves the stored settings
                // unchanged.
                if (msg != null && msg.msg.equals("ok")) {
                    // All stored settings are cleared before the current off ids are written, so
                    // afterwards the store holds exactly the ids that are off at reply time.
                    settingDao.deleteSetting();
                    // Recomputed at reply time, so the ids saved can differ from the array that
                    // was posted if switches changed while the request ran.
                    int[] disabled_modules = getSwitchStatus();
                    isAllopen();
                    for (int i = 0; i < disabled_modules.length; i++) {
                        settingDao.saveSetting(new Setting("", 0, disabled_modules[i]));
                    }
                    // getActivity is null once the fragment is detached; initSettingData needs the
                    // activity for its DAOs, so the reload is skipped then.
                    if (getActivity() != null) {
                        initSettingData();
                    }
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult msg) {
                // An error reply leaves the stored settings as they were, while map keeps any
                // unsaved switch changes.
                dealErrorMsg("", msg,false);
            }
        };
        settingLogic.update(disabled_modules);
    }

    /**
     * The icon and allOn show off only when every shown module is off in map; ids are compared,
     * not counts.
     */
    private void isAllopen() {
        // A shown module with no map entry counts as on; for example, rows 3 and 5 with {3:false}
        // give anyOn true, because 5 has no entry.
        boolean anyOn = false;
        for (Desktop dt : deskTops) {
            Boolean on = map.get(Integer.parseInt(dt.module_id));
            if (on == null || on) {
                anyOn = true;
                break;
            }
        }
        if (!anyOn) {// 全部关闭状态
            allOn = false;
            iv_all.setBackgroundResource(R.drawable.switch_off);
        } else {
            allOn = true;
            iv_all.setBackgroundResource(R.drawable.switch_on);
        }
    }
}
