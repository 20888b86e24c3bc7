/*
 * Shows a scrolling feed of work-circle posts under a header with the user's avatar, name, square
 * cover image and a reminder badge, with pull-to-refresh at the top and load-more at the bottom.
 * Requests go out through WorkRingLogic and results come back as EventBus events that this
 * fragment handles. List results are first filtered to authors found in the local contact store,
 * then applied to the adapter through a Handler message. The field isArticleId is the shared state
 * that tells a returning list result whether it answers a refresh (0) or a load-more (the id of
 * the last loaded post). Other events update one entry at the adapter's recorded position, open
 * the comment input bar, or open a full-screen image viewer for which this fragment itself serves
 * as the image loader.
 */
package com.priderix.android.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.WorkRingLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.WorkRingCreateActivity;
import com.priderix.android.activity.WorkRingMessageActivity;
import com.priderix.android.adapter.AdapterWrapper;
import com.priderix.android.adapter.WorkRingAllAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.event.InputShowEvent;
import com.priderix.android.event.ShowEditTextEvent;
import com.priderix.android.event.TransfereeImageEvent;
import com.priderix.android.event.WorkRingDeleteArticleEvent;
import com.priderix.android.event.WorkRingDeleteCommentEvent;
import com.priderix.android.event.WorkRingDetailEvent;
import com.priderix.android.event.WorkRingErrorEvent;
import com.priderix.android.event.WorkRingJumpUrlEvent;
import com.priderix.android.event.WorkRingPointEvent;
import com.priderix.android.event.WorkRingRefreshListEvent;
import com.priderix.android.model.WorkRingCommentEntity;
import com.priderix.android.model.WorkRingDetailEntity;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.SwipeToLoadHelper;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.CustomAlertDialog;
import com.priderix.android.view.CustomProgressDrawable;
import com.priderix.android.view.CustomSwipeRefreshLayout;
import com.priderix.android.view.FastScrollLinearLayoutManager;
import com.priderix.android.view.MyRecyclerView;
import com.priderix.android.view.OnDoubleClickListener;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentWorkRing extends BaseFragment implements View.OnClickListener, ImageLoader {
    private View rootView;
    private String TAG = "FragmentWorkRing";
    /**
     * Screen width minus 250dp, computed in initPullToRefreshLayout. As a static it is shared by
     * every instance.
     */
    public static int length;
    private TextView tv_title;
    private CustomAlertDialog waitDialog;
    private LinearLayout head_bt_back;
    private ImageView head_bt_right;
    private ImageView iv_bg, iv_head_title;
    private LinearLayout ll_message;
    private ImageView iv_head_message;
    private TextView tv_head_title, tv_head_message;
    private List<String> datas;
    private EditText et_comment;
    private Button btn_send_comment;
    private LinearLayout ll_input;
    private CustomSwipeRefreshLayout mPullToRefreshLayout;
    private MyRecyclerView mRecyclerView;
    /**
     * Message codes for mHandler: the first hands the replaced list to the adapter after a
     * refresh, the second appends a page after a load-more.
     */
    private final int REFRESH_BUILD_LIST_SUCCESS = 10010;
    private final int LOAD_BUILD_LIST_SUCCESS = 10020;
    private ArrayList<WorkRingDetailEntity> workRingDetailEntityArrayList;
    private WorkRingAllAdapter allAdapter;
    /**
     * Stays 0 while no load-more is pending. onLoad sets it to the article_id of the last entry,
     * and onEventWorkRingRefresh uses it to tell which request a result answers before resetting
     * it to 0.
     */
    private int isArticleId = 0;
    /**
     * Reset to 0 by hideKeyboard. It is static, so its value is shared across instances.
     */
    public static int isInputShow = 0;
    private ContactDao dao;
    protected Transferee transferee;
    private List<String> sourceImageList;
    private List<String> thumbnailImageList;
    protected TransferConfig config;
    /**
     * Screen width in pixels, filled by getWidth before the layout is built. It sets the header
     * image height and is the base for length.
     */
    public static int width = 0;
    private SwipeToLoadHelper helper;
    private AdapterWrapper adapterWrapper;
    private boolean scrlled = false;
    /**
     * isShow is true while the fragment is visible. isFirst stays true until the first showing has
     * triggered a refresh. Both are static and outlive any single instance.
     */
    public static boolean isShow = false;
    public static boolean isFirst = true;
    private Contact contact;

    public static FragmentWorkRing newInstance() {
        Bundle args = new Bundle();

        FragmentWorkRing fragment = new FragmentWorkRing();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: width must be known before initPullToRefreshLayout computes the
        // margin, and the list must exist before the adapter is built on it. EventBus registration
        // comes after initView so that a sticky InputShowEvent delivered during register finds
        // et_comment already set.
        rootView = inflater.inflate(R.layout.fragment_work_space, null);
        getWidth();
        workRingDetailEntityArrayList = new ArrayList<>();
        transferee = Transferee.getDefault(getActivity());
        initView(rootView);
        initPullToRefreshLayout();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        dao = new ContactDao(getActivity());
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isShow = true;
            hideKeyboard();
            // Refreshes the first time the fragment is shown, and later only when
            // MainActivity.isShowDot is set. The dot flag is cleared here, so the next showing
            // does not refresh again unless something sets it.
            if (isFirst || (!isFirst && MainActivity.isShowDot)) {
                doRefresh();
                MainActivity.isShowDot = false;
                isFirst = false;
            }
        } else {
            isShow = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFirst is static and stays false after the first showing, so setting the dot flag here
        // is what makes a new instance refresh when it is next shown.
        MainActivity.isShowDot = true;
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View rootView) {
        tv_title = (TextView) rootView.findViewById(R.id.head_tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.ring_title));
        // A double tap on the title scrolls the feed back to the top.
        tv_title.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }));
        head_bt_back = (LinearLayout) rootView.findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.GONE);
        head_bt_right = (ImageView) rootView.findViewById(R.id.head_bt_right);
        head_bt_right.setImageResource(R.drawable.camera);
        head_bt_right.setVisibility(View.VISIBLE);
        head_bt_right.setOnClickListener(this);
        et_comment = (EditText) rootView.findViewById(R.id.et_layout_input_work_ring);
        btn_send_comment = (Button) rootView.findViewById(R.id.btn_layout_input_work_ring);
        ll_input = (LinearLayout) rootView.findViewById(R.id.ll_layout_input_work_ring);

    }

    private void initPullToRefreshLayout() {
        datas = new ArrayList<>();
        mPullToRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.pl_fragment_work_ring);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPullToRefreshLayout.getLayoutParams();
        // The refresh layout is pulled up by length through a negative top margin, while the
        // header image gets a height of width. For a 1080px-wide screen at density 3, 250dp is
        // 750px, so length is 330px: the layout starts 330px above its slot and 750px of the
        // 1080px cover stays visible.
        length = width - Utils.dip2px(getContext(), 250);
        params.setMargins(0, -length, 0, 0);
        mPullToRefreshLayout.setLayoutParams(params);
        CustomProgressDrawable drawable = new CustomProgressDrawable(getActivity(), mPullToRefreshLayout);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.work_ring_refresh);
        drawable.setBitmap(bitmap);
        mPullToRefreshLayout.setProgressView(drawable);
        //自定义颜色背景颜色
        mPullToRefreshLayout.setBackgroundColor(0xff000000);
        //自定义颜色
        mPullToRefreshLayout.setProgressBackgroundColorSchemeColor(0xff000000);
        mPullToRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load-more is cancelled at once. Results are told apart
                // only by isArticleId, so a refresh sent while it is set would be taken for a
                // load-more page. While isFirst is still true, no request is sent from here.
                if (helper.mLoading) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else if (!isFirst) {
                    MobclickAgent.onEvent(getActivity(), "circle_page_up");
                    String time = getSaveStringData("WORK_RING_MESSAGE_LIST_TIME" + BaseConstants.loginInfo.userID, "");
                    // Passing 0 as the article id marks this as a refresh, and isArticleId is
                    // still 0, so the result replaces the whole list.
                    WorkRingLogic.newInstance().getWorkRingList(time, 0);
                }

            }
        });

        View head = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_work_ring, mRecyclerView, false);
        iv_bg = (ImageView) head.findViewById(R.id.iv_bg_layout_work_ring_head);
        loadBackgroundImg(iv_bg);
        iv_head_title = (ImageView) head.findViewById(R.id.iv_head_layout_work_ring_head);
        iv_head_title.setOnClickListener(this);
        tv_head_title = (TextView) head.findViewById(R.id.tv_name_layout_work_ring_head);
        ll_message = (LinearLayout) head.findViewById(R.id.ll_message_layout_work_ring_head);
        ll_message.setVisibility(View.GONE);
        ll_message.setOnClickListener(this);
        iv_head_message = (ImageView) head.findViewById(R.id.iv_message_layout_work_ring_head);
        tv_head_message = (TextView) head.findViewById(R.id.tv_message_layout_work_ring_head);
        // Without a local contact record, the header falls back to the numeric user id as the
        // name. With userID 0, the avatar and name are left unset.
        if (Constants.loginInfo.userID != 0) {
            contact = new ContactDao(getActivity()).queryUserIdData(Constants.loginInfo.userID);
            if (contact != null) {
                ImageUtils.loadPathIcon(TAG, contact.avatar, iv_head_title, 1);
                tv_head_title.setText(contact.all_name);
            } else {
                tv_head_title.setText(Constants.loginInfo.userID + "");
            }
        }

        //RecyclerView
        LinearLayoutManager mLinearLayoutManager = new FastScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (MyRecyclerView) rootView.findViewById(R.id.lv_fragment_work_ring);
        mRecyclerView.setHasFixedSize(true);//让RecyclerView避免重新计算大小
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        allAdapter = new WorkRingAllAdapter(getActivity(), workRingDetailEntityArrayList);
        // The header is added before the entries, which is why later single-item notifications use
        // the list index plus one.
        allAdapter.addHeaderView(head);
        adapterWrapper = new AdapterWrapper(allAdapter);
        mRecyclerView.setAdapter(adapterWrapper);
        // helper runs load-more on the wrapped adapter. Its mLoading flag is checked by the
        // refresh listener and the error handler.
        helper = new SwipeToLoadHelper(mRecyclerView, adapterWrapper);
        helper.setLoadMoreListener(new SwipeToLoadHelper.LoadMoreListener() {
            @Override
            public void onLoad() {
                // The current time is formatted as a 14-digit year-to-second string in the China
                // locale and sent with the last entry's article_id. An empty list ends the
                // load-more at once without a request.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String dateStr = format.format(new Date());
                if (workRingDetailEntityArrayList.size() > 0) {
                    MobclickAgent.onEvent(getActivity(), "circle_page_down");
                    isArticleId = workRingDetailEntityArrayList.get(workRingDetailEntityArrayList.size() - 1).article_id;
                    WorkRingLogic.newInstance().getWorkRingList(dateStr, isArticleId);
                } else {
                    helper.setLoadMoreFinish();
                }
            }
        });
    }

    private void loadBackgroundImg(ImageView iv) {
        // The cover image is made square to the screen width. The saved path is appended to the
        // base URL, and its "image" query parameter names the cache file. For example, a value
        // ending in image=cover.jpg caches to WORK_RING_CACHE_STORE_PATH plus cover.jpg, with
        // iv_bg_fragmeng_work_space as the fallback.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        params.height = width;
        iv.setLayoutParams(params);
        String img_url = GlobalPamas.BASE_URL_MY + getSaveStringData("circle_backimg", "");
        Uri uri = Uri.parse(img_url);
        String NAME = uri.getQueryParameter("image");
        String s = Constants.WORK_RING_CACHE_STORE_PATH + NAME;
        ImageUtils.loadImage2(img_url, iv, s, R.drawable.iv_bg_fragmeng_work_space);
    }


    /**
     * 下拉刷新
     */
    private void doRefresh() {
        mPullToRefreshLayout.startRefresh();
        getSaveStringData("WORK_RING_MESSAGE_LIST_TIME" + BaseConstants.loginInfo.userID, "");
    }

    private void getWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;//宽度
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_bt_right:
                // The blacklist flag is stored by onEventWorkRingRefresh from the result's
                // is_black value. Only 0 allows opening the create screen.
                int ss = getSaveIntData("WORK_RING_IS_BLACK" + BaseConstants.loginInfo.userID, 0);
                if (ss == 0) {
                    Intent intent2 = new Intent(getActivity(), WorkRingCreateActivity.class);
                    startActivity(intent2);
                } else {
                    Toast.makeText(getActivity(), "您已被列入黑名单，禁止创建新朋友圈", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_head_layout_work_ring_head:
                Intent i = new Intent(getActivity(), ContactsDetailsActivity.class);
                // Passes the cached header contact, which is null when the user has no local
                // record.
                i.putExtra("asd", contact);
                startActivity(i);
                break;
            case R.id.ll_message_layout_work_ring_head:
                // The reminder list is requested with the saved message time before the message
                // screen opens. The badge is then hidden.
                String time = getSaveStringData("WORK_RING_MESSAGE_LIST_TIME" + BaseConstants.loginInfo.userID, "");
                WorkRingLogic.newInstance().getRemindList(time);
                Intent intent = new Intent(getActivity(), WorkRingMessageActivity.class);
                startActivity(intent);
                ll_message.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens the comment bar for a post. A nonzero parent_person_id means a reply, and the hint
     * shows that person's name from the adapter's contact lookup; 0 means a top-level comment. The
     * send listener is replaced on every call, so it always uses the latest article and parent
     * ids.
     */
    public void showSoftInputFromWindow(final int article_id, final int parent_person_id) {
        ll_input.setVisibility(View.VISIBLE);
        if (parent_person_id != 0) {
            String name = allAdapter.getContact(parent_person_id).all_name;
            et_comment.setHint(getString(R.string.ring_reply) + " " + name);
        } else {
            et_comment.setHint(getString(R.string.ring_send_comment) + " ");
        }
        et_comment.setFocusable(true);
        et_comment.setFocusableInTouchMode(true);
        et_comment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ll_input, InputMethodManager.SHOW_FORCED);

        btn_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment.getText().toString().trim();
                // Blank or whitespace-only text is ignored. Otherwise the wait dialog is shown,
                // the comment is sent, and the bar is closed and cleared.
                if (!content.isEmpty()) {
                    showWaitDialog();
                    WorkRingLogic.newInstance().commentWorkRing(article_id, parent_person_id, content);
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Clears any unsent text, hides the bar and the soft keyboard, and resets isInputShow. It runs
     * on every showing of the fragment and after each send.
     */
    private void hideKeyboard() {
        et_comment.setText("");
        ll_input.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ll_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        isInputShow = 0;
    }

    /**
     * Only swaps the entry in the backing list. Callers must notify adapterWrapper themselves.
     */
    private void notifyItemChanged(int position, WorkRingDetailEntity entity) {
        workRingDetailEntityArrayList.set(position, entity);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkRingRefresh(WorkRingRefreshListEvent event) {
        // With isArticleId at 0, the result is a refresh: the field is replaced by the returned
        // list, which buildList then filters in place before the Handler passes it to the adapter.
        if (isArticleId == 0) {
            workRingDetailEntityArrayList = event.getResult().getList();
            buildList(workRingDetailEntityArrayList, isArticleId);
            if (event.getResult().remind_count > 0) {
                ll_message.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, so 150 shows as 99+.
                if (event.getResult().remind_count > 99) {
                    tv_head_message.setText("您有" + 99 + "+条新消息");
                } else {
                    tv_head_message.setText("您有" + event.getResult().remind_count + "条新消息");
                }
                // The badge avatar is that of remind_person, shown only when that person is in the
                // local contact store.
                ContactDao dao = new ContactDao(getActivity());
                Contact contact = dao.queryUserIdData(event.getResult().remind_person);
                if (contact != null) {
                    ImageUtils.loadPathIcon(TAG, contact.avatar, iv_head_message, 1);
                }
            }
            saveData("WORK_RING_ARTICLELIST_TIME" + BaseConstants.loginInfo.userID, event.getResult().time);
        } else {

            // A load-more result with no entries ends the loading state. In both branches
            // isArticleId returns to 0, so the next result counts as a refresh.
            if (event.getResult().getList().size() > 0) {
                ArrayList<WorkRingDetailEntity> addAll = new ArrayList<>();
                addAll = event.getResult().getList();
                buildList(addAll, isArticleId);
            } else {
                helper.setLoadMoreFinish();
            }
            isArticleId = 0;
        }
        // The blacklist flag is saved for both kinds of result and read back by onClick.
        saveData("WORK_RING_IS_BLACK" + BaseConstants.loginInfo.userID, event.getResult().is_black);
    }

    // 移除本地没有联系人信息的条目，再通知界面刷新或追加
    private void buildList(final ArrayList<WorkRingDetailEntity> list, final int type) {
        // Each entry costs one contact query. For example, authors A, B, C with only B unknown
        // leave A, C.
        for (int i = list.size() - 1; i >= 0; i--) {
            //从后向前移除，避免异常
            if (getContact(list.get(i).person_id) == null) {
                list.remove(i);
            }
        }
        // For a refresh the filtered list is already the field, so the message carries nothing.
        // For a load-more, the filtered page travels in msg.obj.
        Message msg = Message.obtain();
        if (type == 0) {
            msg.what = REFRESH_BUILD_LIST_SUCCESS;// 标记   刷新
            mHandler.sendMessage(msg);
        } else {
            msg.what = LOAD_BUILD_LIST_SUCCESS;//标记   加载更多
            msg.obj = list;
            mHandler.sendMessage(msg);
        }
    }

    public Contact getContact(int person_id) {
        Contact contact = dao.queryUserIdData(person_id);
        return contact;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. The list change is applied on a later pass of that loop, after the
     * event handler has returned.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_BUILD_LIST_SUCCESS://刷新
                    mPullToRefreshLayout.setRefreshing(false);
                    // Ends the pull spinner and gives the adapter the field list, since the field
                    // now points to a different list than the one the adapter was built with.
                    allAdapter.setList(workRingDetailEntityArrayList);
                    adapterWrapper.notifyDataSetChanged();
                    break;
                case LOAD_BUILD_LIST_SUCCESS://加载更多
                    // Appends the page to the field list, redraws, and then ends the helper's
                    // loading state.
                    workRingDetailEntityArrayList.addAll((ArrayList) msg.obj);
                    adapterWrapper.notifyDataSetChanged();
                    helper.setLoadMoreFinish();
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkRingPoint(WorkRingPointEvent event) {
        // Relies on the adapter having stored mPosition for the tapped entry. The returned entry
        // replaces it, and the wrapper is notified one position later because of the header. The
        // second argument is passed as the change payload.
        dismissDialog();
        Log.d("AllAdapter", "allAdapter.mPosition: " + allAdapter.mPosition);
        notifyItemChanged(allAdapter.mPosition, event.getResult().getData());
        adapterWrapper.notifyItemChanged(allAdapter.mPosition + 1, allAdapter.mPosition + 1);
        Log.d("AllAdapter", "allAdapter.mPosition: " + allAdapter.mPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShowEditText(ShowEditTextEvent event) {
        showSoftInputFromWindow(event.getArticle_id(), event.getParent_person_id());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteComment(WorkRingDeleteCommentEvent event) {
        dismissDialog();
        // The local variable shadows the field but refers to the same list. The comment at
        // mChildPosition is removed from the entry at mPosition, and both indexes are read from
        // the adapter.
        ArrayList<WorkRingDetailEntity> workRingDetailEntityArrayList = FragmentWorkRing.this.workRingDetailEntityArrayList;
        WorkRingDetailEntity entity = workRingDetailEntityArrayList.get(allAdapter.mPosition);
        ArrayList<WorkRingCommentEntity> comment = entity.getComment();
        comment.remove(allAdapter.mChildPosition);
        notifyItemChanged(allAdapter.mPosition, entity);
        adapterWrapper.notifyItemChanged(allAdapter.mPosition + 1, allAdapter.mPosition + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteArticle(WorkRingDeleteArticleEvent event) {
        dismissDialog();
        // Removes the entry at the adapter's recorded position and redraws the whole list.
        workRingDetailEntityArrayList.remove(allAdapter.mPosition);
        adapterWrapper.notifyDataSetChanged();
    }

    @Subscribe(sticky = true)
    public void onEventInputShow(InputShowEvent event) {
        // Being sticky, this is also delivered at registration if such an event was posted
        // earlier. It drops focus from the input and closes the bar.
        et_comment.setFocusable(false);
        hideKeyboard();
    }

    @Subscribe
    public void onEventJumpUrl(WorkRingJumpUrlEvent event) {
        Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
        intent.putExtra("gotoURL", event.url);
        // Request code 1 ties the web page's result to onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Subscribe
    public void onEventWorkRingError(WorkRingErrorEvent event) {
        // Clears every pending state (load-more, pull spinner and wait dialog), since the error
        // event does not say which request failed.
        if (helper.mLoading) {
            helper.setLoadMoreFinish();
        }
        mPullToRefreshLayout.setRefreshing(false);
        dismissDialog();
        Toast.makeText(getActivity(), event.eMsg, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onEventWorkRingCreateSuccess(WorkRingDetailEvent event) {
        // Inserts the new post at the top of the adapter's own list and redraws.
        allAdapter.mList.add(0, event.entity);
        adapterWrapper.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:

                // Only RESULT_OK from request 1 adds the returned WorkRingDetail entry at the top.
                // In that case data must be non-null.
                if (resultCode == Activity.RESULT_OK) {
                    workRingDetailEntityArrayList.add(0, (WorkRingDetailEntity) data.getSerializableExtra("WorkRingDetail"));
                    adapterWrapper.notifyDataSetChanged();
                }

                break;
        }
    }

    @Subscribe
    public void onEventTransfereeImage(TransfereeImageEvent event) {
        // Builds two parallel URL lists, small and full-size, one pair for each image of the
        // tapped post. Both carry the path in the "image" query parameter, which showImage later
        // reads to name the cache file.
        thumbnailImageList = new ArrayList<>();
        sourceImageList = new ArrayList<>();
        for (int i = 0; i < event.imgList.size(); i++) {
            thumbnailImageList.add(GlobalPamas.BASE_URL_MY + "mobile/show/image?image=" + event.imgList.get(i).small_file_path);
            sourceImageList.add(GlobalPamas.BASE_URL_MY + "mobile/show/image?image=" + event.imgList.get(i).file_path);
        }
        // This fragment is the viewer's image loader, and a long press on a shown image opens the
        // save prompt.
        config = TransferConfig.build()
                .setSourceImageList(sourceImageList)
                .setThumbnailImageList(thumbnailImageList)
                .setMissPlaceHolder(R.drawable.egt)
                .setErrorPlaceHolder(R.drawable.egs)
                .setProgressIndicator(new ProgressPieIndicator())
                .setIndexIndicator(new NumberIndexIndicator())
                .setJustLoadHitImage(true)
                .setListView(event.gv)
                .setImageId(R.id.iv_gride_work_ring)
                .setImageLoader(this)
                .setDuration(1)
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(ImageView imageView, int pos) {
                        showDownloadAlert(imageView);
                    }
                })
                .create();
        // Opens the viewer at the tapped image's index.
        config.setNowThumbnailIndex(event.position);
        transferee.apply(config).show();
    }

    /**
     * Asks for storage write permission and, once it is granted, inserts the bitmap shown in the
     * ImageView into the system gallery, titled with the current time in milliseconds. The view's
     * drawable must be a BitmapDrawable for the cast to succeed.
     */
    protected void saveImageByUniversal(final ImageView imageView) {
        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
                        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmpDrawable.getBitmap(), String.valueOf(System.currentTimeMillis()), "");
                        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Toast.makeText(getActivity(), "没有权限", Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }

    /**
     * Only the neutral-button callback saves the image; the other two callbacks do nothing.
     */
    private void showDownloadAlert(final ImageView imageView) {
        showAlertDialog(false, "", "图片保存到相册", new String[]{"取消", "保存"}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {
                saveImageByUniversal(imageView);
            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    @Override
    public void loadImageAsync(@NonNull String uri, @NonNull ImageLoader.ThumbnailCallback callback) {
        // Reports no thumbnail to the viewer straight away.
        callback.onFinish(null);
    }

    @Nullable
    @Override
    public Drawable loadImageSync(@NonNull String uri) {
        return null;
    }

    @Override
    public void showImage(@NonNull String uri, @NonNull ImageView imageView, @NonNull Drawable thumbnail, @NonNull ImageLoader.SourceCallback callback) {
        // A uri ending in image=abc.jpg is loaded into the view with cache path
        // WORK_RING_CACHE_STORE_PATH plus abc.jpg and egs as the error image. The callback is then
        // told of delivery and completion right away.
        Uri url = Uri.parse(uri);
        String NAME = url.getQueryParameter("image");
        String s = Constants.WORK_RING_CACHE_STORE_PATH + NAME;
        ImageUtils.loadImage(uri, imageView, s, R.drawable.egs);

        if (callback != null) {
            callback.onDelivered(1);
            callback.onFinish();
        }
    }

    /**
     * Reports every uri as already loaded.
     */
    @Override
    public boolean isLoaded(@NonNull String uri) {
        return true;
    }

    @Override
    public void clearCache() {
    }

    /**
     * Returns the static flag, so it reflects the last showing or hiding of any instance.
     */
    public boolean getShow() {
        return isShow;
    }
}
