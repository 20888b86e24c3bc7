/*
 * Shows a department directory as a drill-down. A breadcrumb list of departments is in lv_dept,
 * and the people and sub-departments of the selected department are in lv_contact. onCreateView
 * picks the starting department: a given contact's, a department ID from the arguments, or the
 * logged-in user's. A MyThread then loads that department's people and child departments off the
 * UI thread and posts them to the handler, which rebuilds the contact adapter, toggles the empty
 * placeholder and restores the scroll position. Clicking a breadcrumb entry reloads through
 * MyThread, clicking a sub-department row loads its children directly on the UI thread, and
 * clicking a person opens ContactsDetailsActivity, while the current department, its parent ID and
 * the scroll position are shared through static GlobalPamas fields.
 */
package com.priderix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.adapter.DeptlistAdapter;
import com.priderix.android.adapter.FragmentAllAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.utility.BitmapCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部联系人界面
 */
public class FragmentAll extends BaseFragment
{
    private ListView lv_dept;
    private ListView lv_contact;
    private RelativeLayout rl_default;
    /**
     * Replaced with a new instance on each load; both the handler and the contact click listener
     * reassign it.
     */
    private FragmentAllAdapter contactAdapter;
    private DeptlistAdapter deptAdapter;
    /**
     * Breadcrumb path of departments from the top ancestor down to the one being shown; backs
     * deptAdapter.
     */
    private List<Dept> list_leftDept;
    /**
     * Backing lists for the contact adapter built in the handler, filled from MyThread's results.
     */
    private List<Dept> list_depts;
    private List<Contact> list_contacts;
    private Contact mContact;
    private View view;
    /**
     * Department ID from the fragment arguments; 0 means none was given, so onCreateView falls
     * back to the logged-in user's department.
     */
    private int deptID;
    private DeptDao mDeptDao;
    private Dept mDept;
    private ContactDao mContactDao;
    public static final String TAG = "FragmentAll";
    /**
     * Number of person rows at the top of the current list; the item click listener treats rows at
     * or after this index as departments.
     */
    private int oldPosition;

    /**
     * When true, the next handler refresh scrolls to the department whose descript equals
     * isDeptName instead of restoring the saved scroll position.
     */
    private boolean isUpDept = false;
    private String isDeptName;
    /**
     * 自动以部门联系人List的情况，刷新列表的时候调用
     */
    Handler handler = new Handler()
    {

        @SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
        @Override
        public void handleMessage(Message msg)
        {
            // Only what == 100, posted by MyThread, is handled; msg.obj is a map whose "person"
            // entry holds Contacts and whose "dept" entry holds child Depts.
            switch(msg.what)
            {
                case 100:
                    Map<String, ArrayList> map = (Map<String, ArrayList>)msg.obj;
                    // The lists are cleared and refilled in place, then wrapped in a fresh adapter
                    // so the ListView drops the previous department's rows.
                    list_contacts.clear();
                    list_contacts.addAll((Collection<? extends Contact>)map.get("person"));
                    list_depts.clear();
                    list_depts.addAll((Collection<? extends Dept>)map.get("dept"));

                    contactAdapter =
                        new FragmentAllAdapter(getActivity(), list_depts, list_contacts, lv_contact);
                    lv_contact.setAdapter(contactAdapter);
                    contactAdapter.notifyDataSetChanged();
                    // 滑动联系人 控制右边A-Z显示
                    contactAdapter.init();

                    int emptyCount = list_contacts.size() + list_depts.size();

                    // 没有数据 则显示默认页
                    if(emptyCount < 1)
                        rl_default.setVisibility(View.VISIBLE);
                    else
                        rl_default.setVisibility(View.GONE);

                    // People come first in the list, so the count of people marks where department
                    // rows begin; with 3 people and 2 departments, rows 0 to 2 are people and rows
                    // 3 to 4 are departments.
                    oldPosition = list_contacts.size();

                    int tmpPosition = list_contacts.size();// listview上联系人的数量
                    //根据传的部门名称定位lisview位置
                    if(isUpDept)
                    {
                        // Searches the child departments by name; a match at index i sits at row
                        // people + i, so with 3 people a match at i = 1 selects row 4.
                        for(int i = 0; i < list_depts.size(); i++)
                        {
                            if(list_depts.get(i).descript.equals(isDeptName))
                            {
                                // 当前显示的位置
                                GlobalPamas.scroll_position = tmpPosition + i;

                                 if(GlobalPamas.addressBook.equals("pass_addressbook"))
                                 {
                                 contactAdapter.init();
                                 }
                                lv_contact.setSelection(tmpPosition + i);
                                // 找到部门时直接返回，不重置isUpDept
                                return;
                            }
                        }

                    }
                    else
                    {//根据滚动条位置定位lisview位置
                        // In pass_addressbook mode the list goes back to the top; otherwise the
                        // first visible row saved by the scroll listener is restored.
                        if(GlobalPamas.addressBook.equals("pass_addressbook"))
                        {
                            contactAdapter.init();
                            // This branch runs only when isUpDept is false, so the ternary yields
                            // 0.
                            lv_contact.setSelection(isUpDept ? tmpPosition : 0);
                        }
                        else
                        {
                            lv_contact.setSelection(isUpDept ? tmpPosition : GlobalPamas.scroll_position);
                        }


                    }

                    break;

            }

            // Reached after the break or when no department name matched, so a name lookup applies
            // to one refresh only.
            isUpDept = false;
        }
    };

    public FragmentAll()
    {
        super();
    }

    /**
     * Stores deptID in the arguments bundle so it survives fragment recreation; onCreateView reads
     * it back.
     */
    public static FragmentAll newInstance(int deptID)
    {
        Bundle bundle = new Bundle();
        FragmentAll fragment = new FragmentAll();
        bundle.putInt("deptID", deptID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState)
    {
        // Order matters: the DAOs and the breadcrumb adapter must exist, and initviews must bind
        // lv_contact and lv_dept, before any setData or initData call, because those query the
        // DAOs and set adapters on both lists.
        view = inflater.inflate(R.layout.fragment_contact_all , null);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            deptID = bundle.getInt("deptID");
        }
        mDeptDao = new DeptDao(getActivity());
        mContactDao = new ContactDao(getActivity());
        list_leftDept = new ArrayList<Dept>();
        deptAdapter = new DeptlistAdapter(getActivity() , list_leftDept);
        initviews();
        // Starting department priority: a contact's department first, then a non-zero deptID from
        // the arguments, otherwise the current user's.
        if(mContact != null)
            setData(mContact);
        else if(deptID != 0)
            setData(deptID);
        else
            initData();
        // Listeners are attached right after the first load starts; the list content itself
        // arrives later through the handler.
        setListener();
        return view;
    }

    /**
     * Records the department and its parent in GlobalPamas, installs empty lists and adapters, and
     * starts MyThread to fill the contact list. It then builds the breadcrumb path synchronously.
     * Unlike setData(Contact), it recreates deptAdapter around list_leftDept.
     */
    public void setData(int id)
    {
        int userDeptID = id;
        Dept userDept = mDeptDao.getUserDept(userDeptID);
        GlobalPamas.deptParentID = userDept.parent_id;
        GlobalPamas.deptID = userDeptID;
        list_depts = new ArrayList<Dept>();
        list_contacts = new ArrayList<Contact>();
        contactAdapter = new FragmentAllAdapter(getActivity() , list_depts , list_contacts , lv_contact);
        lv_contact.setAdapter(contactAdapter);
        deptAdapter = new DeptlistAdapter(getActivity() , list_leftDept);
        lv_dept.setAdapter(deptAdapter);
        new MyThread(userDeptID).start();
        getLeftDeptInfoList(userDeptID);

    }// end setData

    /**
     * Works like setData(int), but first resolves the contact's department through ContactDao,
     * passing the contact ID as a string.
     */
    public void setData(Contact contact)
    {
        int userID = contact.id;
        int userDeptID = mContactDao.getUserDept(userID + "");
        Dept userDept = mDeptDao.getUserDept(userDeptID);
        GlobalPamas.deptParentID = userDept.parent_id;
        GlobalPamas.deptID = userDeptID;
        list_depts = new ArrayList<Dept>();
        list_contacts = new ArrayList<Contact>();
        contactAdapter = new FragmentAllAdapter(getActivity() , list_depts , list_contacts , lv_contact);
        lv_contact.setAdapter(contactAdapter);
        lv_dept.setAdapter(deptAdapter);
        new MyThread(userDeptID).start();
        getLeftDeptInfoList(userDeptID);

    }

    /**
     * Walks up the parent chain from parentID until DeptDao returns null, inserting each
     * department at index 0 so the list reads top ancestor first. If department 7 has parent 3 and
     * 3's parent has no record, the list gains [3, 7]. Entries are added to whatever list_leftDept
     * already holds.
     */
    private void getLeftDeptInfoList(int parentID)
    {
        boolean flag = true;
        int currentDeptID = parentID;
        while(flag)
        {
            Dept currentDept = mDeptDao.getUserDept(currentDeptID);
            if(currentDept == null)
            {
                flag = false;
                continue;
            }
            currentDeptID = currentDept.parent_id;
            list_leftDept.add(0 , currentDept);
        }
        deptAdapter.notifyDataSetChanged();

    }

    /**
     * Loads the logged-in user's department; when no Dept record is found,
     * GlobalPamas.deptParentID keeps its previous value.
     */
    public void initData()
    {
        // The current user's ID, as a string, is what ContactDao.getUserDept takes to find that
        // user's department.
        String deptID = LoginInfo.getCurrentUserID(getActivity()) + "";
        int userDeptID = mContactDao.getUserDept(deptID);
        Dept userDept = mDeptDao.getUserDept(userDeptID);
        if(userDept != null)
            GlobalPamas.deptParentID = userDept.parent_id;
        GlobalPamas.deptID = userDeptID;
        list_depts = new ArrayList<Dept>();
        list_contacts = new ArrayList<Contact>();
        contactAdapter = new FragmentAllAdapter(getActivity() , list_depts , list_contacts , lv_contact);
        lv_contact.setAdapter(contactAdapter);
        lv_dept.setAdapter(deptAdapter);
        new MyThread(userDeptID).start();
        getLeftDeptInfoList(userDeptID);

    }// end initData

    public void setListener()
    {
        lv_contact.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view , int scrollState)
            {
                // In pass_addressbook mode the scroll position is not tracked, which matches the
                // handler resetting to the top in that mode.
                if(GlobalPamas.addressBook.equals("pass_addressbook"))
                {
                    return;
                }
                // Saves the first visible row only when scrolling stops, so the handler can
                // restore it after the next reload.
                if(scrollState == SCROLL_STATE_IDLE)
                {

                    int mFirstVisibleItem = lv_contact.getFirstVisiblePosition();

                    GlobalPamas.scroll_position = mFirstVisibleItem;
                }

            }

            @Override
            public void onScroll(AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount)
            {

            }
        });

        lv_dept.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id)
            {
                // Trims the breadcrumb to the clicked entry inclusive: [A, B, C] clicked at
                // position 1 becomes [A, B]. subList returns a view backed by the previous list,
                // not a copy.
                list_leftDept = list_leftDept.subList(0 , position + 1);
                deptAdapter.notifyDataChange(list_leftDept);
                Dept dept = (Dept)deptAdapter.getItem(position);
                GlobalPamas.deptID = dept.id;
                // Reloads the clicked department's people and children off the UI thread; the
                // handler then updates the list.
                new MyThread(dept.id).start();
            }
        });

        lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView , View view , int position , long arg3)
            {
                // Ignores rapid repeat taps as reported by BaseFragment's isDoubleClick.
                if(isDoubleClick())
                    return;

                // Rows at or past oldPosition are departments: the code drills into the
                // department, appends it to the breadcrumb and loads its children synchronously.
                if(position >= oldPosition)
                {

                    Dept dept = (Dept)contactAdapter.getItem(position);
                    List<Contact> userChildPerson = mContactDao.getUserDeptAllPerson(dept.id);
                    list_leftDept.add(dept);
                    deptAdapter.notifyDataSetChanged();
                    List<Dept> userChildDept = mDeptDao.getUserDeptAllChildDept(dept.id);
                    GlobalPamas.deptID = dept.id;
                    GlobalPamas.deptParentID = dept.parent_id;
                    // The new adapter wraps the DAO results directly, so list_contacts and
                    // list_depts keep their previous contents.
                    contactAdapter = new FragmentAllAdapter(getActivity() , userChildDept , userChildPerson ,
                                                            lv_contact);

                    lv_contact.setAdapter(contactAdapter);
                    contactAdapter.notifyDataSetChanged();

                    // 滑动联系人 控制右边A-Z显示
                    contactAdapter.init();
                    int emptyCount = userChildPerson.size() + userChildDept.size();

                    // 没有数据 则显示默认页
                    if(emptyCount < 1)
                        rl_default.setVisibility(View.VISIBLE);
                    else
                        rl_default.setVisibility(View.GONE);

                    // Resets the boundary between person and department rows for the new list.
                    oldPosition = userChildPerson.size();
                }
                else
                {
                    // In pass_addressbook mode, person rows do not open details.
                    if(GlobalPamas.addressBook.equals("pass_addressbook"))
                    {
                        return;
                    }
                    // 通知联系人适配器数据更改
                    contactAdapter.notifyDataSetChanged();
                    // 获取点击item
                    Contact person = (Contact)contactAdapter.getItem(position);
                    // 跳转到个人信息界面
                    Intent intent = new Intent(getActivity() , ContactsDetailsActivity.class);
                    // The Contact travels as an Intent extra under key "asd", which requires it to
                    // be Serializable or Parcelable.
                    intent.putExtra("asd" , person);
                    startActivity(intent);
                }
            }
        });
    }

    void initviews()
    {
        lv_dept = (ListView)view.findViewById(R.id.contact_lv_dept);
        lv_contact = (ListView)view.findViewById(R.id.contact_lv_contact);
        rl_default = (RelativeLayout)view.findViewById(R.id.rl_default);
        // Stores the contact ListView in a static GlobalPamas field.
        GlobalPamas.Lv_all = lv_contact;

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the shared BitmapCache singleton when the fragment is destroyed.
        BitmapCache mCache = BitmapCache.getInstance();
        if(mCache != null)
        {
            mCache.release();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Background loader that queries the people and child departments of one department and posts
     * them to handler as message 100. The handler was built with the no-argument constructor, so
     * delivery happens on the Looper of the thread that constructed the fragment, where the UI
     * updates run.
     */
    class MyThread extends Thread
    {
        private int ID;

        public MyThread(int ID)
        {
            this.ID = ID;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public synchronized void run()
        {
            super.run();
            Map<String, ArrayList> map = new HashMap<>();
            // This cast assumes getUserDeptAllChildDept returns an ArrayList instance. Any other
            // List type throws ClassCastException.
            ArrayList<Contact> userPersonList = mContactDao.getUserDeptAllPerson(ID);
            ArrayList<Dept> userChildDeptList = (ArrayList<Dept>)mDeptDao.getUserDeptAllChildDept(ID);
            // obtainMessage takes a pooled Message already targeted at handler.
            Message msg = handler.obtainMessage();
            map.put("person" , userPersonList);
            map.put("dept" , userChildDeptList);
            msg.what = 100;
            msg.obj = map;
            handler.sendMessage(msg);
        }
    }

    //在最底下，0位置添加
    private void addWaterMarkView()
    {
        View mWateMarkView;
        // Inflates the watermark layout with no parent and inserts it as the first child of the
        // activity's content view, so the other children are drawn over it.
        mWateMarkView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_watermarktext , null);
        getRootView().addView(mWateMarkView, 0);

    }

    private ViewGroup getRootView()
    {
        // Needs the fragment to be attached, since getActivity() returns null otherwise.
        return (ViewGroup)getActivity().findViewById(android.R.id.content);
    }

}// end class
