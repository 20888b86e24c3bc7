/*
 * Lists frequently contacted people: a file transfer contact, looked up by its pinyin name, comes
 * first when it exists, followed by every row from CommonDao.queryCommon. onCreateView builds the
 * DAO, binds the views, loads the list and attaches the click listener, in that order. A tap
 * converts the Common row to a full Contact with da, remembers its index in dele_id and starts
 * ContactsDetailsActivity for a result through the parent fragment. updateList later removes the
 * remembered row and shows the placeholder once the list is empty.
 */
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
    /**
     * Request code for startActivityForResult on the parent fragment, so the result arrives in the
     * parent's onActivityResult.
     */
    public static final int INTENT_REQUESTCODE = 101;
    /**
     * Index of the last tapped row; updateList removes the row at this index, so it must still
     * point at that row when called.
     */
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
        // A fresh list on each call, so reloading does not duplicate rows.
        list = new ArrayList<Common>();
        // 根据字段过滤查询文件传输助手的相关信息
        Contact file = new ContactDao(getContext()).queryContact("fullPinYinName" , "Filetransfer");
        if(file != null)
        {
            Common data = new Common();
            data = mCommonDao.data(file , 0);
            // 填数据
            list.add(data);
        }
        list.addAll(mCommonDao.queryCommon());

        // 有数据则显示列表，否则显示默认页
        if(list.size() > 0)
        {
            // Exactly one of the list and the placeholder is visible after this branch.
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
                // da builds the Contact sent as the "asd" extra; dele_id is set before starting
                // the activity so the later removal targets this row.
                Contact c = da(list.get(arg2));
                intent.putExtra("asd" , c);
                dele_id = arg2;
                // FragmentThird, the parent, takes the result (10: unstarred) and drops the row
                getParentFragment().startActivityForResult(intent , INTENT_REQUESTCODE);
            }
        });

    }// end setListener

    /**
     * 由Common转换成person对象
     */
    public Contact da(Common common)
    {
        Contact contact = new Contact();
        // Loads the stored contact by the Common row's id, then overwrites almost every field with
        // the Common copy, so the result reflects the frequent-contacts record. The record must
        // exist, because its fields are written to directly.
        contact = new ContactDao(getActivity()).queryUserIdData(common.id);
        contact.additional_01 = common.additional_01;
        contact.additional_02 = common.additional_02;
        contact.additional_03 = common.additional_03;
        contact.title_id = common.title_id;
        contact.dept_id_mdm = common.dept_id_mdm;
        contact.person_id_mdm = common.person_id_mdm;
        contact.addr = common.addr;
        // replace removes every literal "null" substring, so "Li null" becomes "Li ".
        contact.all_name = common.all_name.replace("null" , "");
        contact.avatar = common.avatar;
        contact.avatar_big = common.avatar_big;
        contact.birthday = common.birthday;
        contact.delete_time = common.delete_time;
        contact.dept_id = common.dept_id;
        contact.dept_name = common.dept_name;
        contact.email = common.email;
        contact.first_name = common.first_name;
        contact.gender = common.gender;
        contact.id = common.id;
        contact.is_delete = common.is_delete;
        contact.job_level = common.job_level;
        contact.last_name = common.last_name;
        contact.mobile = common.mobile;
        contact.person_code_mdm = common.person_code_mdm;
        contact.sign = common.sign;
        contact.status = common.status;
        contact.tel = common.tel;
        contact.title = common.title;
        contact.unavailable = common.unavailable;
        contact.update_time = common.update_time;

        return contact;
    }


    public void updateList() {
        // With an int argument, remove drops the row by index, not by value.
        adapter.personsList.remove(dele_id);
        // When rows remain, the adapter refreshes; when the last row is removed, the list is
        // hidden behind the placeholder instead.
        if(adapter.personsList.size() > 0) {
            adapter.notifyDataSetChanged();
        }else{
            ll_notfind_contacts.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

}// end class
