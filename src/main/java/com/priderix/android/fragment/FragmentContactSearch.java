/*
 * Shows either the current user's saved contact search history or the results of a contact search
 * for a keyword, chosen by the "case" argument. A search runs on a SearchContactsThread, which
 * stores its list in contactResult and posts message 1 to mMainHandler. The handler then builds a
 * new result adapter, switches between the result list and the not-found layout, and closes the
 * wait dialog. Tapping a history row hides the keyboard, updates that row's time and count, writes
 * the time through the history DAO and reruns the search with the row's keyword. CASE and keyword
 * must be read from the arguments before initForm runs.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.ContactHistory;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.adapter.ContactsHistoryAdapter;
import com.priderix.android.adapter.ContactsResultAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.ContactHistoryDao;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentContactSearch extends BaseFragment {

    public static final String TAG = "FragmentContactSearch";
    /**
     * Display mode read from the "case" argument: 1 shows the history list, 2 starts a search, and
     * any other value sets the hint text to neither string and changes neither list's visibility.
     */
    private int CASE;
    private final int CHILDREN_BACK = 1;// 返回主界面
    /**
     * Fallback for CASE when the fragment has no arguments, so a fragment built without
     * newInstance opens on the history list.
     */
    private int defaultNum = 1;
    private List<ContactHistory> history;
    private ContactsHistoryAdapter mAdapter;
    private ContactHistoryDao mHistoryDao;
    private View view;
    private String keyword;
    private TextView searchHint;
    /**
     * Written by the worker thread in SearchContactsThread.run and read by mMainHandler only after
     * message 1 arrives, so the handler sees the finished list.
     */
    private List<Contact> contactResult;
    private ContactsResultAdapter resultAdapter;
    private ListView listView;
    private ListView resultListview;
    private LinearLayout ll_notfind_contacts;
    /**
     * A Handler built with no Looper binds to the looper of the thread creating the fragment
     * (normally the UI thread), so handleMessage can safely touch views after a background search.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The search can finish after the fragment is detached; the view update is
                    // then skipped, but dismissDialog below still runs.
                    if (getActivity() == null) {
                        break;
                    }
                    // A fresh adapter is built for every result, so resultItemClickListener always
                    // indexes the list from the latest search.
                    resultAdapter = new ContactsResultAdapter(getActivity(), contactResult, 2, resultListview);
                    Log.log(TAG, "handleMessage 中得到的为" + contactResult.size());
                    if (contactResult.size() > 0) { // 如果搜索结果不为空，隐藏，加载内容
                        ll_notfind_contacts.setVisibility(View.GONE);
                        resultListview.setVisibility(View.VISIBLE);
                    } else { // 如果为空，显示没有找到结果
                        ll_notfind_contacts.setVisibility(View.VISIBLE);
                        resultListview.setVisibility(View.GONE);
                    }

                    resultListview.setAdapter(resultAdapter);
                    resultAdapter.notifyDataSetChanged();
                    resultAdapter.init();
                    break;
            }
            // Runs for every message, including when the fragment was detached, closing the wait
            // dialog opened before the search thread started.
            dismissDialog();
        }
    };

    /**
     * Packs the mode and keyword into the arguments that onCreateView reads back; for example
     * newInstance(2, "li") starts a search for "li" as soon as the view is created.
     */
    public static FragmentContactSearch newInstance(int intValue, String keyword) {
        FragmentContactSearch newFragment = new FragmentContactSearch();
        Bundle bundle = new Bundle();
        bundle.putInt("case", intValue);
        bundle.putString("keyword", keyword);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_common, null);
        ll_notfind_contacts = (LinearLayout) view.findViewById(R.id.ll_notfind_contacts);


        Bundle args = getArguments();
        // With no arguments, CASE falls back to 1 (history) and keyword to an empty string.
        CASE = args != null ? args.getInt("case") : defaultNum;
        keyword = args != null ? args.getString("keyword") : "";
        // The DAO must exist before initForm, because the history branch queries it at once
        // through getHistoryDatas.
        mHistoryDao = new ContactHistoryDao(getActivity());


        searchHint = (TextView) view.findViewById(R.id.tv_contact_hirstory_result);

        initForm();
        return view;
    }

    /**
     * 初始化数据
     * setOnItemClickListener
     */
    public void initForm() {

        listView = ((ListView) view.findViewById(R.id.linkman_common_listview));
        resultListview = (ListView) view.findViewById(R.id.linkman_search_result_listview);
        // Shares the result ListView through the static GlobalPamas.Lv_search field.
        GlobalPamas.Lv_search = resultListview;

        searchHint.setVisibility(View.VISIBLE);

        switch (CASE) {
            case CHILDREN_BACK:// 返回主界面. 显示搜索历史记录
                resultListview.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mAdapter = new ContactsHistoryAdapter(getActivity());
                searchHint.setText(R.string.contact_history_record);
                mAdapter.setHistoryData(getHistoryDatas());

                listView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                listView.setOnItemClickListener(historyItemClickListener);
                break;

            case 2:// 显示搜索结果
                listView.setVisibility(View.GONE);
                resultListview.setVisibility(View.VISIBLE);
                searchHint.setText(R.string.contact_result_hint);
                // The wait dialog opens before the thread starts and is closed by mMainHandler
                // when the result message arrives.
                showWaitDialog(getString(R.string.text_seeking));
                SearchContactsThread thread = new SearchContactsThread(keyword);
                thread.start();
                resultListview.setOnItemClickListener(resultItemClickListener);
                break;

            default:
                break;
        }
    }

    /**
     * 获取启动app的用户id
     * 查询当前用户的搜索记录
     */
    public List<ContactHistory> getHistoryDatas() {
        // Stores the loaded list in the history field as well as returning it;
        // historyItemClickListener indexes that field by list position.
        int userID = LoginInfo.getCurrentUserID(getActivity());
        Log.log(TAG, "getHistoryDatas()中userID==" + userID);
        history = mHistoryDao.getCantactSearchHistor(userID);
        return history;
    }

    public AdapterView.OnItemClickListener resultItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Result taps do nothing while GlobalPamas.addressBook equals "pass_addressbook".
            if (!GlobalPamas.addressBook.equals("pass_addressbook")) {
                Contact person = resultAdapter.getPersonsList().get(position);
                Intent intent2 = new Intent(getActivity(), ContactsDetailsActivity.class);
                // The chosen Contact travels to the details screen under the extra key "asd", so
                // Contact must be Serializable or Parcelable for this putExtra call to compile.
                intent2.putExtra("asd", person);
                startActivity(intent2);
            }
        }
    };

    public AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long id) {


            // Hides the soft keyboard before the list is swapped for search results.
            InputMethodManager im = ((InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            listView.setVisibility(View.GONE);
            resultListview.setVisibility(View.VISIBLE);
            searchHint.setText(R.string.contact_result_hint);
            showWaitDialog(getString(R.string.text_seeking));
            // 点击历史搜索记录。
            ll_notfind_contacts.setVisibility(View.GONE);
            resultListview.setVisibility(View.VISIBLE);
            // getHistoryDatas() here reloads the history field from the DAO, so the edits below
            // apply to the newly loaded list, not the list the adapter holds.
            Log.log(TAG, "历史记录item" + ",kryword=" + getHistoryDatas().get(position).keyword);

            resultListview.setOnItemClickListener(resultItemClickListener);

            // 点击以后，搜索记录+1，最新时间.
            history.get(position).time = Utils.getCurrentTime();
            history.get(position).count++;

            int userID = LoginInfo.getCurrentUserID(getActivity());
            keyword = history.get(position).keyword;
            // Shares the chosen keyword through the static GlobalPamas.key field.
            GlobalPamas.key = keyword;
            mHistoryDao.updateContactHistoryTime(history.get(position).time, userID, keyword);
            // Builds a placeholder adapter if no search has finished yet; the handler replaces it
            // when this search's result arrives.
            if (resultAdapter == null)
                resultAdapter = new ContactsResultAdapter(getActivity(), 2);
            // Each tap starts its own thread, and each thread's result reaches the UI as a
            // separate message 1.
            new SearchContactsThread(keyword).start();
        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels the image download requests tagged with this fragment's TAG.
        ImageDownloadLogic.cancelRequest(TAG);
    }

    /**
     * Queries contacts off the UI thread. The DAO is created in the constructor, so the fragment
     * must be attached when the thread is created.
     */
    class SearchContactsThread extends Thread {
        String keyword;
        ContactDao contactDao;

        public SearchContactsThread(String keyword) {
            this.keyword = keyword;
            this.contactDao = new ContactDao(getActivity());
        }

        @Override
        public void run() {
            // The empty list is replaced right away by the DAO result, so contactResult holds
            // whatever getContactSearchResultPerson returns.
            contactResult = new ArrayList<Contact>();
            contactResult = contactDao.getContactSearchResultPerson(keyword);

            Log.log(TAG, "SearchContactsThread中查询的值为" + contactResult.size());
            // Hands control back to the UI thread, where mMainHandler case 1 shows the result.
            mMainHandler.sendEmptyMessage(1);

        }
    }
}
