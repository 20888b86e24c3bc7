package com.priderix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Common;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.adapter.FragmentCommonAdapter;
import com.priderix.android.dbDao.CommonDao;
import com.priderix.android.dbDao.ContactDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 频繁联系人界面
 *
 */
@SuppressLint("InflateParams")
public class FragmentCommon extends BaseFragment
{
    private ListView mListView;
    private FragmentCommonAdapter adapter;
    private List<Common> list;
    private CommonDao mCommonDao;
    private TextView tv_contact_hirstory_result;
    private LinearLayout ll_notfind_contacts;
    View view;

    public static final String TAG = "FragmentCommon";
    public static final int INTENT_REQUESTCODE = 101;
    public int dele_id;


    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container ,
            @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_contact_common , null);

        mCommonDao = new CommonDao(getActivity());
        initViews();
        initData();
        setListener();
        return view;
    }

    public void initViews()
    {
        ll_notfind_contacts = (LinearLayout)view.findViewById(R.id.ll_notfind_contacts);
        tv_contact_hirstory_result = (TextView)view.findViewById(R.id.tv_contact_hirstory_result);
        mListView = (ListView)view.findViewById(R.id.linkman_common_listview);

    }// end initViews

    public void initData()
    {
        // 默认显示的文字
        tv_contact_hirstory_result.setVisibility(View.GONE);
        list = new ArrayList<Common>();
        // 根据字段过滤查询文件传输助手的相关信息
        Contact file = new ContactDao(getContext()).queryContact("fullPinYinName" , "Filetransfer");
        // The file-transfer contact, if present, is always pinned as the first row, ahead of the
        // stored common contacts.
        if(file != null)
        {
            Common data = new Common();
            // The fresh Common above is replaced by this result.
            data = mCommonDao.data(file , 0);
            // 填数据
            list.add(data);
        }
        list.addAll(mCommonDao.queryCommon());

        // 有数据则显示列表，否则显示默认页
        if(list.size() > 0)
        {
            ll_notfind_contacts.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_notfind_contacts.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        adapter = new FragmentCommonAdapter(getActivity() , list , 1);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }// end initData

    public void setListener()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0 , View arg1 , int arg2 , long arg3)
            {
                // 跳转到个人信息界面
                Intent intent = new Intent(getActivity() , ContactsDetailsActivity.class);
                // Converts the tapped Common row into a full Contact for the detail screen.
                Contact c = da(list.get(arg2));
                intent.putExtra("asd" , c);
                // Remembers the tapped index so updateList can drop that row after the detail
                // screen, started with INTENT_REQUESTCODE, returns.
                dele_id = arg2;
                // FragmentThird, the parent, takes the result (10: unstarred) and drops the row
                getParentFragment().startActivityForResult(intent , INTENT_REQUESTCODE);
            }
        });

    }// end setListener

    /**
     * 由Common转换成person对象
     */
    public Contact da(Common com1)
    {
        Contact p2 = new Contact();
        // The empty Contact is discarded. queryUserIdData must return non-null, and the fields
        // below then overwrite the database values with the Common's copy.
        p2 = new ContactDao(getActivity()).queryUserIdData(com1.id);
        p2.additional_01 = com1.additional_01;
        p2.additional_02 = com1.additional_02;
        p2.additional_03 = com1.additional_03;
        p2.title_id = com1.title_id;
        p2.dept_id_mdm = com1.dept_id_mdm;
        p2.person_id_mdm = com1.person_id_mdm;
        p2.addr = com1.addr;
        // Removes every literal "null" substring, so "Li null" becomes "Li ". all_name must be
        // non-null.
        p2.all_name = com1.all_name.replace("null" , "");
        p2.avatar = com1.avatar;
        p2.avatar_big = com1.avatar_big;
        p2.birthday = com1.birthday;
        p2.delete_time = com1.delete_time;
        p2.dept_id = com1.dept_id;
        p2.dept_name = com1.dept_name;
        p2.email = com1.email;
        p2.first_name = com1.first_name;
        p2.gender = com1.gender;
        p2.id = com1.id;
        p2.is_delete = com1.is_delete;
        p2.job_level = com1.job_level;
        p2.last_name = com1.last_name;
        p2.mobile = com1.mobile;
        p2.person_code_mdm = com1.person_code_mdm;
        p2.sign = com1.sign;
        p2.status = com1.status;
        p2.tel = com1.tel;
        p2.title = com1.title;
        p2.unavailable = com1.unavailable;
        p2.update_time = com1.update_time;

        return p2;
    }


    public void updateList() {
        // Removes by index, not by object. dele_id must still be a valid row, so with 3 rows it
        // must be 0-2.
        adapter.personsList.remove(dele_id);
        // When the last row is gone, the empty page replaces the list instead of a refresh.
        if(adapter.personsList.size() > 0) {
            adapter.notifyDataSetChanged();
        }else{
            ll_notfind_contacts.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

}// end class
