/*
 * Shows an organisation directory as a drill-down list, with a vertical breadcrumb column beside
 * it and a search box above it. One mutable list, mtreeElements, holds the rows on screen and is
 * shared with OrganizationAdapter and UserStatusHandler. Each navigation step clears and refills
 * it in place and then notifies the adapter. naviItems holds the breadcrumb entries, each a map
 * with "ItemName" and "ItemID", with the root at index 0. Rows come from IMOrganizationController
 * as department children, favourites, groups and search results, and search results arrive back
 * through onQueryResult. While ECloudApp.i().isLoginAndWait is set, taps and searches are ignored
 * and the root shows only the shortcut rows.
 */
package com.ralnozo.ecloud.im.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.TouchListView;
import com.ralnozo.ecloud.controller.IMOrganizationController;
import com.ralnozo.ecloud.ec.activity.ServiceCodeActivity;
import com.ralnozo.ecloud.ec.activity.WaterMarkerUtil;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.ContactSelectActivity;
import com.ralnozo.ecloud.im.activity.ContactViewActivity;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.im.activity.adapter.OrganizationAdapter;
import com.ralnozo.ecloud.im.data.Contact;
import com.ralnozo.ecloud.model.ConstantModel;
import com.ralnozo.ecloud.service.AlbumContentObserver;
import com.ralnozo.ecloud.ui.OrganizationScreen;
import com.ralnozo.ecloud.utils.ContactSortUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrganizationFragment extends BaseFragment implements OrganizationScreen,
        AdapterView.OnItemClickListener, View.OnClickListener, TouchListView.TouchEventListener,
        android.widget.AdapterView.OnItemLongClickListener {

    private TouchListView deptview;
    private ListView naviView;
    private OrganizationAdapter orgAdapter;
    private NaviAdapter naviItemAdapter;
    /**
     * Rows currently shown. initData creates a new list together with a new adapter and status
     * handler bound to it, so the three stay paired; all other code clears and refills it in
     * place.
     */
    private ArrayList<DeptElement> mtreeElements;
    private View view;
    private TextView searchBtn;
    private EditText searchText;
    private ImageView cleanSearchBtn;
    /**
     * Shown in place of cleanSearchBtn while a search request is outstanding; onQueryResult hides
     * it again.
     */
    private ProgressBar loadingProgress; // 搜索中加载动画
    /**
     * Set by initClick; restore rebuilds the root only while this is still false.
     */
    private boolean isInit = false;
    /**
     * Breadcrumb entries. Index 0 is the root label with ItemID -1, and each later entry holds the
     * ID of a node that was opened, so size minus one is the current depth.
     */
    private ArrayList<HashMap<String, Object>> naviItems;
    private View navigation_layout;
    private IMOrganizationController controller;
    private AlbumContentObserver albumDownListener;
    private UserStatusHandler userStatusHandler;
    private ImageView ivSearchMask;// 搜索遮罩
    /**
     * While true, showSearchMask does not show the mask; every showSearchMask call resets it to
     * false.
     */
    private boolean isSwitch;
    /**
     * Wraps the list created in initData; onDestroy gets the list back through it before clearing
     * it.
     */
    private SoftReference<ArrayList<DeptElement>> softReference;
    /**
     * Creates the receiver stored in the inherited mDatabaseCopyed field, which reacts to the
     * "databasecopyed" step carried by the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabaseCopyed = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int copyStep = intent.getIntExtra("databasecopyed", 0);

                // Steps 1, 2 and 3 rebuild all views and state, then run onResume so that a
                // pending favourites refresh is also applied; any other value, including the
                // default 0, only updates the tip.
                if (copyStep == 1
                        || copyStep == 3
                        || copyStep == 2) {
                    initData();
                    onResume();
                }
                ShowCopyTip(copyStep);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept in a field because initData finds every child view through it.
        view = inflater.inflate(R.layout.im_department, container, false);
        WaterMarkerUtil.init(getActivity(), view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller must exist before initData, because resetTreeElement inside initData asks
        // it for the root departments.
        controller = new IMOrganizationController(context, this);

        controller.initialize(companyid);

        initData();

        // The observer passes changes to albumUpdateHandler, which redraws the list; registering
        // with notifyForDescendants true also covers URIs below the album URI.
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);

        context.getContentResolver().registerContentObserver(
                Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);

        // While login is pending, the views are rebuilt only once a copy step is known (dbcopyStep
        // >= 0). Otherwise initClick immediately opens the first root row.
        if (ECloudApp.i().isLoginAndWait) {
            if (app.dbcopyStep >= 0) {
                initData();
                ShowCopyTip(app.dbcopyStep);
            }
        }
        else {
            initClick();
        }
    }

    /**
     * Created with the fragment, so it runs on the thread that built the fragment, and the adapter
     * is notified from there.
     */
    private Handler albumUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            orgAdapter.notifyDataSetChanged();

        }

    };

    /**
     * Opens the first row of the current list as if it had been tapped. The list must not be
     * empty, because get(0) is read unconditionally. A breadcrumb entry is added only when that
     * row is a department (type 0) with id 1; for any other first row the list is still replaced,
     * but the breadcrumb is left as it is.
     */
    private void initClick() {
        isInit = true;
        DeptElement element = mtreeElements.get(0);
        ArrayList<DeptElement> elements = element.getChildElement();

        // Children are loaded once and cached on the element with setChildElements, so later opens
        // of the same element reuse them without asking the controller.
        if (null == elements) {
            // 获取子部门列表
            int level = element.getElementLevel() + 1;
            elements = controller.getDeptElement(element.getId(), level, element);
            element.setChildElements(elements);
        }

        // Clearing in place rather than assigning a new list keeps orgAdapter and
        // userStatusHandler reading the same instance.
        mtreeElements.clear();

        if (elements != null && elements.size() > 0) {
            // 添加新的节点
            ContactSortUtils.sortContact(elements);
            mtreeElements.addAll(elements);
        }
        orgAdapter.notifyDataSetChanged();

        if (element.getElementType() == 0 && element.getId() == 1) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String title = element.getTitle();
            int len = title.length();
            if (len > 4) {
                len = 4;
            }

            // Builds a vertical label from at most the first four characters, each followed by a
            // newline, then drops the trailing newline. For example, a title of "Finance" becomes
            // "F\ni\nn\na".
            String tmp = "";
            for (int i = 0; i < len; i++) {
                tmp = tmp + title.substring(i, i + 1) + "\n";
            }

            tmp = tmp.substring(0, tmp.length() - 1);

            map.put("ItemName", tmp);
            map.put("ItemID", element.getId());
            naviItems.add(map);

            // 展开数据
            orgAdapter.notifyDataSetChanged();
            deptview.setSelection(0);
            naviItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mtreeElements = softReference.get();
        mtreeElements.clear();
        mtreeElements = null;
        naviItems.clear();
        naviItems = null;
        context.getContentResolver().unregisterContentObserver(albumDownListener);
        controller.unbindService();
    }

    // 初始化各种数值

    private void initData() {
        initHeader(view);
        setTopTitle(R.string.main_lable_dept);
        setTitleRightButtonSrc(R.drawable.refresh_normal);
        setTitleRightButtonSrc(R.drawable.title_btn_compose_normal);
        hiddenBackButton();

        // The tree is rebuilt fresh here, so the favourites-changed flag is cleared; onResume
        // checks this flag.
        app.SetIsFreqConChanged(false);

        searchBtn = (TextView) view.findViewById(R.id.search_button);
        searchBtn.setOnClickListener(this);
        // The button stays disabled until onTextChanged sees non-blank text.
        searchBtn.setEnabled(false);

        searchText = (EditText) view.findViewById(R.id.et_search);

        cleanSearchBtn = (ImageView) view.findViewById(R.id.iv_clear_input);
        ivSearchMask = (ImageView) view.findViewById(R.id.ivSearchMask);
        mtreeElements = new ArrayList<DeptElement>();
        softReference=new SoftReference<ArrayList<DeptElement>>(mtreeElements);
        deptview = (TouchListView) view.findViewById(R.id.lv_deptview);
        deptview.setOnItemClickListener(this);
        deptview.setOnItemLongClickListener(this);

        navigation_layout = (View) view.findViewById(R.id.navigation_layout);
        naviView = (ListView) view.findViewById(R.id.lv_navigation);
        naviView.setVerticalScrollBarEnabled(true);

        naviItems = new ArrayList<HashMap<String, Object>>();
        // Root breadcrumb entry. Its label is already vertical and depends on the language
        // setting, where 0 selects the Chinese label, and its ItemID is -1.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (app.GetCurrnetLang() == 0) {
            map.put("ItemName", "通\n讯\n录");
        }
        else {
            map.put("ItemName", "C\no\nn\nt");
        }
        map.put("ItemID", -1);
        naviItems.add(map);

        naviItemAdapter = new NaviAdapter(context);
        naviView.setAdapter(naviItemAdapter);

        // Tapping position 0 trims back to the root and rebuilds it. Tapping the last entry does
        // nothing. Tapping any other entry removes the entries after it and reloads that level.
        // For example, with [root, A(12), B(30), C(41)], tapping B at position 2 removes C and
        // calls openByParentid(30, 2).
        naviView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (!ECloudApp.i().isLoginAndWait) {
                    if (position == 0) {// 点击返回至通讯录
                        for (int i = naviItems.size() - 1; i > 0; i--) {
                            naviItems.remove(i);
                        }
                        // 刷新导航面包屑
                        naviItemAdapter.notifyDataSetChanged();
                        resetTreeElement();
                    } else {
                        int total = naviItems.size();
                        if (position == total - 1) {
                            // 当前点击的就是最后一个

                        } else {
                            for (int i = total - 1; i > position; i--) {
                                naviItems.remove(i);
                            }
                            int deptid = (Integer) naviItems.get(position)
                                    .get("ItemID");
                            openByParentid(deptid, position);
                        }
                    }
                }
            }
        });

        orgAdapter = new OrganizationAdapter(context, mtreeElements);
        deptview.setAdapter(orgAdapter);
        deptview.setTouchEventListener(this);
        deptview.setSmoothScrollbarEnabled(true);

        // The handler holds this list and adapter, so status updates after a later initData reach
        // only the new pair.
        userStatusHandler = new UserStatusHandler(mtreeElements, orgAdapter);

        loadingProgress = (ProgressBar) view
                .findViewById(R.id.loading_progress);// 搜索中加载动画

        resetTreeElement();

        orgAdapter.notifyDataSetChanged();
        deptview.setSelection(0);

        // 隐藏搜索遮罩
        ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenSearchMask();
                return true;
            }
        });

        // 显示搜索遮罩
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // A lone newline is cleared. setText calls this watcher again with empty text,
                // which then takes the blank-text branch below.
                if (s.toString().equals("\n")) {
                    searchText.setText("");
                } else if (s.length() == 0 || s.toString().trim().length() == 0) {
                    // 检索已停止，重置左侧导航条至通讯录，设为不可搜索
                    searchBtn.setEnabled(false);
                    // Blank or whitespace-only text resets the list to the root, shows the mask
                    // and cancels any running search through controller.StopSearch.
                    searchBtn.setTextColor(getResources().getColor(
                            R.color.search_gray));
                    loadingProgress.setVisibility(View.GONE);
                    cleanSearchBtn.setVisibility(View.GONE);
                    resetTreeElement();
                    showSearchMask();
                    // 终止搜索请示
                    controller.StopSearch();
                } else {
                    if (s.length() > 0) {// 处理直接按搜索键的情况
                        // sText is the whole current text; start and count describe the span that
                        // was just inserted.
                        String sText = s.toString();
                        // start is where the change begins, so this is the text from the change
                        // onward. When ConstantModel.isSymbol rejects the inserted characters,
                        // they are removed and the caret is put where they began.
                        String str = sText.substring(start);
                        if (!ConstantModel.isSymbol(sText.substring(start, start + count))) {
                            searchText.setText(sText.substring(0, start)
                                    + sText.substring(start + count));
                            searchText.setSelection(start);
                            return;
                        } else {
                            // A newline typed at the end is the Enter key. It is stripped, and a
                            // search is sent only if at least two characters remain. For example,
                            // typing "ab" and then Enter gives start 2 and str "\n": the text is
                            // reset to "ab" and "ab" is searched, while "a" followed by Enter only
                            // strips the newline.
                            if (str.equals("\n")) {
                                searchText.setText(sText.substring(0, start));
                                searchText.setSelection(start);
                                if (sText.substring(0, start).length() >= 2) {
                                    // 发送搜索请求
                                    if (ECloudApp.i().isLoginAndWait) {
                                        return;
                                    } else {
                                        cleanSearchBtn
                                                .setVisibility(View.INVISIBLE);
                                        loadingProgress
                                                .setVisibility(View.VISIBLE);
                                        // The soft keyboard is hidden before the request so that
                                        // the results list is visible; the results come back
                                        // through onQueryResult.
                                        InputMethodManager imm = (InputMethodManager) context
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(
                                                searchText.getWindowToken(), 0);
                                        controller.search(sText
                                                .substring(0, start).trim());
                                    }
                                }
                            }
                        }
                    }

                    // Any accepted non-blank text hides the mask and enables the search button
                    // with its active colour.
                    if (s.length() > 0) {
                        ivSearchMask.setVisibility(View.GONE);
                        searchBtn.setEnabled(true);
                        searchBtn.setTextColor(getResources().getColor(
                                R.color.search));
                    } else if (s.length() == 0) {
                        cleanSearchBtn.setVisibility(View.GONE);
                        resetTreeElement();
                        showSearchMask();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cleanSearchBtn.setOnClickListener(this);

    }

    /**
     * Removes every loaded descendant of parend from the shown list, depth-first, and marks each
     * parent that had children as unfolded. Descendants whose children were never loaded have null
     * child lists, which ends the recursion there.
     */
    private void removeChildDept(DeptElement parend) {
        ArrayList<DeptElement> elements = parend.getChildElement();
        if (elements != null) {
            mtreeElements.removeAll(elements);
            Iterator<DeptElement> itor = elements.iterator();
            while (itor.hasNext()) {
                removeChildDept(itor.next());
            }

            parend.setFold(false);
        }
    }

    /**
     * The controller receives the host context through this call.
     */
    @Override
    public Object getUiScreen() {
        return context;
    }

    /**
     * Replaces the rows with the search results and hides the breadcrumb column, which
     * resetTreeElement shows again. If mtreeElements is null, the result is ignored. result itself
     * must be non-null, because addAll is called on it.
     */
    @Override
    public void onQueryResult(ArrayList<DeptElement> result) {

        if (null != mtreeElements) {
            mtreeElements.clear();
        } else {
            return;
        }

        loadingProgress.setVisibility(View.GONE);

        mtreeElements.addAll(result);
        orgAdapter.notifyDataSetChanged();
        deptview.setSelection(0);
        cleanSearchBtn.setVisibility(View.VISIBLE);
        navigation_layout.setVisibility(View.GONE);
    }

    /**
     * Dispatches on row type and id. Type 1 opens ContactViewActivity for that user, type 4 does
     * nothing, and type 0 opens a level. Positive ids are departments, and ids -1 to -4 are the
     * shortcut rows added by AddFreqContactc. Nothing happens while login is pending.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!ECloudApp.i().isLoginAndWait) {
            DeptElement element = mtreeElements.get(position);
            if (element.getElementType() == 0) {
                // 部门
                if (element.getId() > 0) {// 部门下的人，递归使用
                    ArrayList<DeptElement> elements = element.getChildElement();
                    if (null == elements) {
                        // 获取子部门列表
                        int level = element.getElementLevel() + 1;
                        elements = controller.getDeptElement(element.getId(),
                                level, element);
                        element.setChildElements(elements);
                    }

                    mtreeElements.clear();

                    if (elements != null && elements.size() > 0) {
                        // 添加新的节点
                        ContactSortUtils.sortContact(elements);
                        mtreeElements.addAll(elements);
                    }

                } else if (element.getId() == -1) { // 常用联系人
                    ArrayList<DeptElement> elements = controller
                            .getFavoriteContact(userid);
                    mtreeElements.clear();
                    if (elements != null && elements.size() > 0) {
                        // 添加新的节点
                        ContactSortUtils.sortContact(elements);
                        ContactSortUtils.popRobotContact(elements);
                        mtreeElements.addAll(elements);
                    }

                } else if (element.getId() == -2) { // 常用部门
                    ArrayList<DeptElement> elements = controller
                            .getFavoriteDept(userid);

                    mtreeElements.clear();
                    if (elements != null && elements.size() > 0) {
                        // 添加新的节点
                        mtreeElements.addAll(elements);
                    }
                } else if (element.getId() == -3) { // 常用讨论组
                    // Rows listed under the groups shortcut share its id (-3, or -4 below) but
                    // have a non-zero level, so they start a chat with chattype 1 directly. Only
                    // the level-0 shortcut row itself lists the groups.
                    if (element.getElementLevel() != 0) {
                        Intent intent = new Intent(
                                context.getApplicationContext(),
                                ChatActivity.class);
                        intent.putExtra("subject", element.getTitle());
                        intent.putExtra("chatid", element.getStringid());
                        intent.putExtra("chattype", 1);
                        startActivity(intent);
                        return;
                    }
                    ArrayList<DeptElement> elements = controller
                            .getFreqGroup(userid);
                    mtreeElements.clear();
                    if (elements != null && elements.size() > 0) {
                        // 添加新的节点
                        ContactSortUtils.sortContact(elements);
                        mtreeElements.addAll(elements);
                    }

                } else if (element.getId() == -4) { // 固定讨论组
                    // The same rule applies to the -4 shortcut, except that the chat is started
                    // with chattype 2.
                    if (element.getElementLevel() != 0) {
                        Intent intent = new Intent(
                                context.getApplicationContext(),
                                ChatActivity.class);
                        intent.putExtra("subject", element.getTitle());
                        intent.putExtra("chatid", element.getStringid());
                        intent.putExtra("chattype", 2);
                        startActivity(intent);
                        return;
                    }
                    ArrayList<DeptElement> elements = controller
                            .getFixGroup(userid);
                    mtreeElements.clear();
                    if (elements != null && elements.size() > 0) {
                        // 添加新的节点
                        ContactSortUtils.sortContact(elements);
                        mtreeElements.addAll(elements);
                    }

                }

                // 添加进入新节点，填充导航
                HashMap<String, Object> map = new HashMap<String, Object>();
                String title = element.getTitle();
                int len = title.length();
                if (len > 4) {
                    len = 4;
                }

                String tmp = "";
                for (int i = 0; i < len; i++) {
                    tmp = tmp + title.substring(i, i + 1) + "\n";
                }

                tmp = tmp.substring(0, tmp.length() - 1);

                map.put("ItemName", tmp);
                map.put("ItemID", element.getId());
                naviItems.add(map);

                // 展开数据
                orgAdapter.notifyDataSetChanged();
                deptview.setSelection(0);
                naviItemAdapter.notifyDataSetChanged();

                // 对列表中的用户查询状态
                if (element.getId() <= 0) {

                    int userSum = 0;

                    for (DeptElement ele : mtreeElements) {
                        if (ele.getElementType() == 1) {
                            userSum++;
                        }
                    }

                    if (userSum > 0) {
                        int idList[] = new int[userSum];
                        int index = 0;

                        for (DeptElement ele : mtreeElements) {
                            if (ele.getElementType() == 1) {
                                idList[index] = ele.getId();
                                index++;
                            }
                        }
                        if (null != app.GetStatusThread()) {
                            app.GetStatusThread().SetPullStatus(
                                    3, idList);
                        }
                    }
                }
                else {
                    int idList[] = {
                        element.getId()
                    };
                    if (null != app.GetStatusThread()) {
                        app.GetStatusThread().SetPullStatus(
                                2, idList);
                    }
                }
            }
            else if (element.getElementType() == 1) {
                // 点击具体用户
                Intent intent = new Intent(context, ContactViewActivity.class);
                intent.putExtra("userid", element.getId());
                context.startActivity(intent);
            }
            else if (element.getElementType() == 4) {
                // 点击群组
            }
        }

    }

    /**
     * Linear search by id. It returns 0 both when there is no match and when the match is the
     * first row.
     */
    public int getScrollPosition(DeptElement element,
            ArrayList<DeptElement> mtreeElements) {
        int count = mtreeElements.size();
        for (int i = 0; i < count; i++) {
            if (element.getId() == mtreeElements.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks for top-level (level 0) folded rows other than element, gathers their loaded
     * descendants through removeChild, and removes the gathered rows from the shown list.
     */
    private void removeChildElements(DeptElement element) {
        ArrayList<DeptElement> temp = null;
        for (DeptElement de : mtreeElements) {
            if (de == element)
                continue;
            if (de.getElementLevel() == 0 && de.isFold()) {
                temp = new ArrayList<DeptElement>();
                temp = removeChild(de, temp);
            }
        }
        if (temp != null) {
            mtreeElements.removeAll(temp);
        }
    }

    /**
     * Depth-first; appends every loaded descendant of element to temp, marks each element that has
     * children as unfolded, and returns the same temp list.
     */
    private ArrayList<DeptElement> removeChild(DeptElement element,
            ArrayList<DeptElement> temp) {
        ArrayList<DeptElement> childs = element.getChildElement();
        if (childs != null) {
            temp.addAll(childs);
            for (DeptElement de : childs) {
                removeChild(de, temp);
            }
            element.setFold(false);
        }
        return temp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text also fires the TextWatcher's blank-text branch; this case then
            // resets the tree and shows the mask itself as well.
            case R.id.iv_clear_input: // 清空按钮
                cleanSearchBtn.setVisibility(View.GONE);
                searchText.setText("");
                resetTreeElement();
                showSearchMask();
                break;
            case R.id.org_header_layout:
                Intent intent = new Intent(getActivity(), ServiceCodeActivity.class);
                startActivity(intent);
                break;
            // Unlike the Enter path in the TextWatcher, this path has no two-character minimum; it
            // only trims the text.
            case R.id.search_button:// 发送搜索请求
                if (!ECloudApp.i().isLoginAndWait) {

                    cleanSearchBtn.setVisibility(View.INVISIBLE);
                    loadingProgress.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    controller.search(searchText.getText().toString().trim());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the root view. While login is pending, it shows only the shortcut rows, leaves the
     * breadcrumb alone and does not notify the adapter. Otherwise, it loads the root departments
     * with getDeptElement(0, 0, null), appends the shortcuts, trims the breadcrumb to the root,
     * shows the breadcrumb column again and clears the favourites flag.
     */
    private void resetTreeElement() {
        if (ECloudApp.i().isLoginAndWait) {
            if (mtreeElements != null) {
                mtreeElements.clear();
            }
            AddFreqContactc();
        }
        else {

            if (null != mtreeElements) {
                mtreeElements.clear();
                ArrayList<DeptElement> elements = controller.getDeptElement(0, 0,
                        null);
                // When the controller returns null, the list stays empty and the breadcrumb and
                // column are left untouched.
                if (elements == null)
                    return;
                for (DeptElement element : elements) {
                    mtreeElements.add(element);
                }

                AddFreqContactc();

                orgAdapter.notifyDataSetChanged();
                deptview.setSelection(0);
            }
            if (null != naviItems) {
                for (int i = naviItems.size() - 1; i > 0; i--) {
                    naviItems.remove(i);
                }
                // 刷新导航面包屑
                naviItemAdapter.notifyDataSetChanged();
            }
            navigation_layout.setVisibility(View.VISIBLE);
            app.SetIsFreqConChanged(false);

        }
    }

    /**
     * First shortens the titles of rows that start with one of three fixed prefixes to short fixed
     * names. It then appends two sections, each made of a header row followed by two shortcut
     * rows: favourite contacts (-1) and favourite departments (-2), then frequent groups (-3) and
     * fixed groups (-4). Language 0 selects the Chinese labels.
     */
    public void AddFreqContactc() {
        for (int i = 0; i < mtreeElements.size(); i++) {
            if (mtreeElements.get(i).getTitle().startsWith("大连万达集团")) {
                mtreeElements.get(i).setTitle("集团");
            }
            else if (mtreeElements.get(i).getTitle().startsWith("大连万达商业地产")) {
                mtreeElements.get(i).setTitle("商业地产");
            }
            else if (mtreeElements.get(i).getTitle().startsWith("北京万达文化产业集团")) {
                mtreeElements.get(i).setTitle("文化集团");
            }
        }

        if (app.GetCurrnetLang() == 0) {
            // Header rows use id 0 and the third constructor value -1, so onItemClick opens
            // nothing for them.
            DeptElement label = new DeptElement(0, "", -1, 0, null);
            mtreeElements.add(label);
            mtreeElements.add(new DeptElement(-1, "常用联系人", 0, 0,
                    null));
            mtreeElements.add(new DeptElement(-2, "常用部门", 0, 0,
                    null));

            DeptElement labelTip = new DeptElement(0, "选择群组直接发起会话",
                    -1,
                    0, null);
            mtreeElements.add(labelTip);
            mtreeElements.add(new DeptElement(-3, "常用讨论组", 0, 0,
                    null));
            mtreeElements.add(new DeptElement(-4, "泰信群", 0, 0,
                    null));
        }
        else {
            DeptElement label = new DeptElement(0, "", -1, 0, null);
            mtreeElements.add(label);
            mtreeElements.add(new DeptElement(-1, "Frequent contact",
                    0,
                    0, null));
            mtreeElements.add(new DeptElement(-2, "Frequent contact Dept.",
                    0,
                    0, null));

            DeptElement labelTip = new DeptElement(0,
                    "Choose a group to start chat directly"
                    , -1, 0, null);
            mtreeElements.add(labelTip);
            mtreeElements.add(new DeptElement(-3, "My groups", 0,
                    0, null));
            mtreeElements.add(new DeptElement(-4, "Fixed groups", 0,
                    0, null));
        }
    }

    public void release() {
    }

    /**
     * Rebuilds the root only when the search box is empty and initClick has not run; an active
     * search or an already-opened first node is kept.
     */
    public void restore() {
        if (searchText != null && TextUtils.isEmpty(searchText.getText())) {
            if (!isInit) {
                resetTreeElement();
            }
        }
    }

    /**
     * Being a static nested class, it holds no reference to the fragment, only to the list and
     * adapter passed in.
     */
    private static class UserStatusHandler extends Handler {
        private ArrayList<DeptElement> elementList;

        private OrganizationAdapter adapter;

        public UserStatusHandler(ArrayList<DeptElement> list, OrganizationAdapter ora) {
            elementList = list;
            adapter = ora;
        }

        @Override
        public void handleMessage(Message msg) {
            // Redraws the whole list at most once, as soon as any user row (type 1) has its id
            // among the map's keys. getId() is boxed to Integer for containsKey, so keys of
            // another numeric type never match.
            Map changeUsers = (Map) msg.obj;
            int count = elementList.size();
            for (int i = 0; i < count; i++) {
                DeptElement contact = elementList.get(i);
                if (contact.getElementType() == 1
                        && changeUsers.containsKey(contact.getId())) {
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    @Override
    public void onListViewTouch() {
        hiddenSearchMask();
    }

    // 隐藏搜索遮罩
    public void hiddenSearchMask() {
        if (null != searchText) {
            if (searchText.requestFocus()) {
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

            }
            ivSearchMask.setVisibility(View.GONE);
        }

    }

    // 显示搜索遮罩
    private void showSearchMask() {

        // 没有获取到焦点 || 处于切换状态 || 搜索遮罩未隐藏
        if (!searchText.requestFocus() || isSwitch
                || ivSearchMask.getVisibility() != View.GONE) {

        }
        else {
            // 文本为空
            if (TextUtils.isEmpty(searchText.getText())) {
                // Reached only when the field took focus, no switch is pending, the mask is
                // already hidden and the text is empty; the mask then fades in with
                // search_mask_alpha.
                ivSearchMask.setVisibility(View.VISIBLE);
                Animation mAnimation = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.search_mask_alpha);
                ivSearchMask.startAnimation(mAnimation);
            }

        }
        // Reset on every call, so setting isSwitch suppresses the mask for only one call.
        isSwitch = false;
    }

    /**
     * Depth below the root: 0 at the root, and also 0 before initData has created the list.
     */
    public int GetNaviLevel() {
        if (null != naviItems) {
            return naviItems.size() - 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Goes up one level. It drops the last entry and reloads the new last one, or rebuilds the
     * root when only the root remains. For example, [root, A(12), B(30)] gives index 1 and deptid
     * 12, B is removed, and openByParentid(12, 1) is called.
     */
    public void NaviShrink() {
        if (null != naviItems && naviItems.size() >= 2) {

            int index = naviItems.size() - 2;

            int deptid = (Integer) naviItems.get(index).get("ItemID");
            naviItems.remove(naviItems.size() - 1);

            if (index == 0) {
                // 刷新导航面包屑
                naviItemAdapter.notifyDataSetChanged();
                resetTreeElement();
            }
            else {
                openByParentid(deptid, index);

            }
        }
    }

    /**
     * Reloads the rows for the breadcrumb entry at index. For a positive id, a DeptElement is
     * built from the entry's vertical label and id at level index - 1, and its children are
     * fetched at level index. Ids -2 and -4 load favourite departments or fixed groups, but only
     * when they are the first entry below the root.
     */
    private void openByParentid(int parentid, int index) {
        ArrayList<DeptElement> elements = null;
        if (parentid > 0) {

            DeptElement element = new DeptElement(parentid, (String) naviItems
                    .get(index).get("ItemName"),
                    0, index - 1, null);
            elements = controller.getDeptElement(parentid, index, element);
            element.setChildElements(elements);
        }
        else if (parentid == -2) {
            if (index == 1) {
                // 常用部门
                elements = controller
                        .getFavoriteDept(userid);
            }
        }
        else if (parentid == -4) {
            if (index == 1) {
                // 固定群组
                elements = controller.getFixGroup(userid);
                if (elements != null && elements.size() > 0) {
                    ContactSortUtils.sortContact(elements);
                }
            }
        }

        // The caller has already trimmed naviItems, so the breadcrumb and the list are refreshed
        // together below.
        mtreeElements.clear();

        if (elements != null && elements.size() > 0) {
            // 添加新的节点
            ContactSortUtils.sortContact(elements);
            mtreeElements.addAll(elements);
        }

        naviItemAdapter.notifyDataSetChanged();
        orgAdapter.notifyDataSetChanged();
        deptview.setSelection(0);

    }

    /**
     * An inner class, so it reads the fragment's current naviItems directly, and its count follows
     * that list without being rebound.
     */
    class NaviAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public NaviAdapter(Context context) {

            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return naviItems.size();
        }

        @Override
        public Object getItem(int position) {
            return naviItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated for every call; convertView is not reused.
            View view = inflater.inflate(R.layout.im_dept_navinode,
                    null);

            TextView text = (TextView) view.findViewById(R.id.ItemTitle);
            text.setText((String) (naviItems.get(position).get("ItemName")));
            // The root gets root_next when deeper entries follow. Middle entries get son_next and
            // the last non-root entry gets son_normal, both with black text. For example, three
            // entries are drawn as root_next, son_next and son_normal. A lone root keeps the
            // layout's default look.
            if (position == 0 && naviItems.size() > 1) {
                text.setBackgroundResource(R.drawable.root_next);
            }
            else if (position < naviItems.size() - 1) {
                text.setTextColor(context.getResources().getColor(R.color.black));
                text.setBackgroundResource(R.drawable.son_next);
            }
            else if (position == naviItems.size() - 1 && position > 0) {
                text.setTextColor(context.getResources().getColor(R.color.black));
                text.setBackgroundResource(R.drawable.son_normal);
            }
            return view;
        }
    }

    /**
     * Also called directly by the copy receiver. It reloads favourite contacts only when the flag
     * says they changed and the breadcrumb is exactly [root, favourites (-1)], and then clears the
     * flag.
     */
    @Override
    public void onResume() {
        super.onResume();

        System.out.println("BaseFragmentonResume=============>>>>");

        if (!ECloudApp.i().isLoginAndWait && app.GetIsFreqConChanged()
                && naviItems.size() == 2 && -1 == (Integer) naviItems.get(1).get("ItemID")) {

            // 获取常用联系人
            ArrayList<DeptElement> elements2 = controller
                    .getFavoriteContact(userid);

            mtreeElements.clear();

            if (elements2 != null && elements2.size() > 0) {
                // 添加新的节点
                ContactSortUtils.sortContact(elements2);
                mtreeElements.addAll(elements2);
            }
            orgAdapter.notifyDataSetChanged();
            deptview.setSelection(0);

            app.SetIsFreqConChanged(false);
        }

    }

    /**
     * Hides the mask and opens ContactSelectActivity to start a new conversation, with chattype
     * -1, origin 2, an empty value and the current breadcrumb list as an extra. The result is
     * handled in onActivityResult.
     */
    @Override
    protected void call() {
        hiddenSearchMask();
        final int chattype = -1;

        final String chatid = "";

        Intent intent = new Intent(context.getApplicationContext(),
                com.ralnozo.ecloud.im.activity.ContactSelectActivity.class);
        intent.putExtra("chattype", chattype);
        intent.putExtra("origin", 2);
        intent.putExtra("value", chatid);
        intent.putExtra("navi_items", naviItems);
        startActivityForResult(intent, 0);

    }

    /**
     * Any RESULT_OK, whatever the request code, opens ChatActivity with the returned chattype
     * (default 0), chatid and subject.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Activity.RESULT_OK == resultCode) {
            // 如果是发起新的讨论组则返回数据
            int chattype = intent.getIntExtra("chattype", 0);
            String chatid = intent.getStringExtra("chatid");
            String subject = intent.getStringExtra("subject");
            Intent chatIntent = new Intent(context.getApplicationContext(),
                    ChatActivity.class);
            chatIntent.putExtra("subject", subject);
            chatIntent.putExtra("chatid", chatid);
            chatIntent.putExtra("chattype", chattype);
            startActivity(chatIntent);
        }
    }

    /**
     * May be called off the UI thread. The map is handed to userStatusHandler, so the list is read
     * and the adapter notified on the thread where the handler was created in initData.
     */
    @Override
    public void notifyUserStatus(Map users) {
        Message msg = userStatusHandler.obtainMessage();
        msg.obj = users;
        msg.what = 0;
        userStatusHandler.sendMessage(msg);
    }

    /**
     * Opens the controller's context dialog for every row except the one whose id is 29044.
     * Returning true consumes the long press, so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        DeptElement deptElement = mtreeElements.get(position);
        if (!String.valueOf(deptElement.getId()).equals("29044")) {
            controller.showContextDialog(deptElement);
        }
        return true;
    }

    /**
     * Removes the row only while the favourite-contacts list is the one shown, that is, when the
     * breadcrumb is exactly [root, -1]; in any other view the row is not on screen.
     */
    @Override
    public void removeFreqContact(DeptElement elem) {

        if (naviItems.size() == 2
                && (Integer) naviItems.get(1).get("ItemID") == -1) {
            mtreeElements.remove(elem);
            orgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule as removeFreqContact, but for the favourite-departments view (ItemID -2).
     */
    @Override
    public void removeFreqDept(DeptElement elem) {
        if (naviItems.size() == 2
                && (Integer) naviItems.get(1).get("ItemID") == -2) {
            mtreeElements.remove(elem);
            orgAdapter.notifyDataSetChanged();
        }
    }

}
