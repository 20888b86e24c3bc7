/*
 * Shows a webinar's comments, newest first, in a pull-to-refresh list that can load more. Loading
 * first asks the API for the comment count and derives a page count at 20 comments per page. It
 * then fetches pages from the highest number downward, appending each page to mList and
 * re-sorting. mPageCurrently holds the next page to fetch and reaches 0 when none are left. Each
 * request is signed with an MD5 token over a key, a timestamp and the meeting number. Every
 * subscription is disposed in onDestroy.
 */
package meeting.confcloud.cn.bizaudiosdk.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.MD5Tool;
import meeting.confcloud.cn.bizaudiosdk.PropertiesTools;
import meeting.confcloud.cn.bizaudiosdk.R;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanComment;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanCommentsCount;
import meeting.confcloud.cn.bizaudiosdk.view.SwipeRefreshView;
import meeting.confcloud.cn.bizaudiosdk.webServiceAPI.HttpAPIWebinarApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommentActivity extends AppCompatActivity {
    String TAG = "CommentActivity";


    ListView mListView;
    private List<BeanComment.DataBean> mList;
    private CommentAdapter mAdapter;

    SwipeRefreshView mSwipeRefreshView;
    private int mPageCurrently = 0;
    private int mPageCount = 0;
    /**
     * Formats each comment's date as day of month plus time of day.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd HH:mm");
    private int mCommentsCount = 0;
    /**
     * Collects every API subscription added in onSubscribe so that onDestroy can cancel them all.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mListView = (ListView) findViewById(R.id.listView);
        ButterKnife.bind(this);
        mList = new LinkedList<>();

        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.srl);
        mSwipeRefreshView.setItemCount(10);
        mSwipeRefreshView.measure(0,0);
        // Shows the refresh spinner for the first load; updateListView or the count request's
        // onError clears it.
        mSwipeRefreshView.setRefreshing(true);
        mSwipeRefreshView.setItemCount(1);
        mSwipeRefreshView.setColorSchemeResources(R.color.zm_notification_background_green,
                android.R.color.holo_blue_bright,
                R.color.zm_text_blue,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);

        //adapter
        mAdapter = new CommentAdapter(mList);
        mListView.setAdapter(mAdapter);
        // The layout_empty view is shown while mList has no items.
        mListView.setEmptyView(findViewById(R.id.layout_empty));


        initEvent();
        initData();
    }

    private void initData() {
        //从网上读取评论数据
        getCommentsCountFromAPI(getBaseUrl(), getWebnarMeetingNo());

    }

    private void initEvent() {
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list first so that pages fetched after the new count are not appended
                // to the old ones.
                mList.clear();
                mAdapter.notifyDataSetChanged();
                initData();
            }
        });

        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
    }

    private String getWebnarMeetingNo() {
        // Set by MyMeetingActivity as the meeting number string; null if the extra is missing.
        return getIntent().getStringExtra("MeetingNo");
    }


    private void loadMoreData() {
        // After a successful first load, mPageCurrently is mPageCount minus 2, or 0 when there was
        // one page, so load more continues downward from there.
        getCommentFormAPI(getBaseUrl(), getWebnarMeetingNo(), mPageCurrently);
    }

    /**
     * 获得评论数
     */
    public void getCommentsCountFromAPI(String baseUrl, String webinarNo) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        HttpAPIWebinarApi apiService = retrofit.create(HttpAPIWebinarApi.class);
        String key = "YOUR_WEBINAR_API_KEY";
        Date date = new Date();
        long timeStamp = date.getTime();
        // The token is an MD5 digest of the key, the millisecond timestamp and the webinar number
        // joined by '|'; the same timestamp is sent as a string parameter.
        String token = MD5Tool.getMD5Digest(key + "|" + timeStamp + "|" + webinarNo);
        apiService.commentsCount(webinarNo, timeStamp + "", token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanCommentsCount>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(BeanCommentsCount beanCommentsCount) {
                        if (beanCommentsCount != null) {
                            Log.d(TAG, beanCommentsCount.toString());
                            mCommentsCount = beanCommentsCount.getCount();
                            if (mCommentsCount != 0) {
                                // Integer division plus one: 45 comments give 45 / 20 + 1 = 3
                                // pages, 40 give 3 as well, and 5 give 1.
                                int commentCount = beanCommentsCount.getCount();
                                //计算评论页数
                                mPageCount = commentCount / 20 + 1;
                                // Starts from the highest page number and counts down.
                                mPageCurrently = mPageCount;
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava calls no onComplete after onError, so no page is fetched and only
                        // the spinner is stopped.
                        Log.e(TAG, "getCommentsCountFromAPI().onError()" + e.toString());
                        mSwipeRefreshView.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // A zero count skips the page request and shows the no-comments toast
                        // through updateListView.
                        if (mCommentsCount == 0) {
                            updateListView();
                        } else {
                            getCommentFormAPI(baseUrl, webinarNo, mPageCurrently);
                        }

                    }
                });
    }

    public void getCommentFormAPI(String baseUrl, String webinarNo, int pageNoCurrently) {
        // Page 0 means every page has been fetched, so only the load-more spinner is stopped.
        if (pageNoCurrently == 0) {
            Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
            mSwipeRefreshView.setLoading(false);
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            HttpAPIWebinarApi apiService = retrofit.create(HttpAPIWebinarApi.class);
            String key = "YOUR_WEBINAR_API_KEY";
            Date date = new Date();
            long timeStamp = date.getTime();
            String token = MD5Tool.getMD5Digest(key + "|" + timeStamp + "|" + webinarNo);
            apiService.comments(webinarNo, timeStamp + "", token, pageNoCurrently + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BeanComment>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(BeanComment beanComment) {
                            // An empty or missing data list adds nothing and shows the no-more
                            // toast, but onComplete still counts the page down.
                            List<BeanComment.DataBean> beans = beanComment.getData();
                            if (beans != null && beans.size() > 0) {
                                Log.d(TAG, beans.toString());
                                // Sorts the whole list by dateline, descending, so newer comments
                                // come first whichever page they came from.
                                mList.addAll(beanComment.getData());
                                //排序
                                Collections.sort(mList, new Comparator<BeanComment.DataBean>() {
                                    @Override
                                    public int compare(BeanComment.DataBean o1, BeanComment.DataBean o2) {
                                        return (int) (o2.getDateline() - o1.getDateline());
                                    }
                                });
                            } else {
                                Toast.makeText(CommentActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "getCommentFormAPI().onError()" + e.toString());
                            // On failure the list is refreshed with what it already holds and
                            // mPageCurrently stays unchanged, so the next load more retries the
                            // same page.
                            updateListView();
                            Toast.makeText(CommentActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            // Trace with mPageCount 3: page 3 completes and mPageCurrently becomes
                            // 2; since 3 == 2 + 1, page 2 is fetched at once. Then mPageCurrently
                            // becomes 1, the test fails and the list updates. The first load
                            // therefore fetches up to two pages; with a single page, 1 == 0 + 1
                            // holds but page 0 stops it.
                            mPageCurrently--;
                            if (mPageCount == mPageCurrently + 1 && mPageCurrently != 0) {
                                getCommentFormAPI(getBaseUrl(), getWebnarMeetingNo(), mPageCurrently);
                            } else {
                                updateListView();
                            }
                        }
                    });
        }
    }



    @Override
    protected void onDestroy() {
        mDisposables.dispose();
        super.onDestroy();
    }

    private void updateListView() {
        // The no-comments toast depends only on the count request, not on how many items the list
        // holds.
        if (mCommentsCount == 0) {
            Toast.makeText(this, R.string.no_comments, Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyDataSetChanged();
        // Clears both the pull-to-refresh spinner and the load-more spinner.
        if(mSwipeRefreshView.isRefreshing())
            mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setLoading(false);
    }

    private String getBaseUrl() {
        String baseUrl = null;
        try {

            // Reloads config.properties from assets on each call; if that or the video_api lookup
            // fails, the exception is printed and null is returned.
            PropertiesTools.getPropertiesIns(CommentActivity.this, "config.properties");

            baseUrl = PropertiesTools.getStringValue("video_api");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUrl;
    }

    /**
     * Binds each comment's time, user name and message into a reused or newly inflated row,
     * reading from mList, the same list given to the superclass.
     */
    class CommentAdapter extends ArrayAdapter {
        public CommentAdapter(@NonNull List objects) {
            super(CommentActivity.this, R.layout.layout_item_comment, objects);
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_item_comment, null);
            }
            BeanComment.DataBean commentsBean = mList.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.textView4);
            // The dateline is multiplied by 1000L and treated as seconds, because Date expects
            // milliseconds.
            textView.setText(format.format(new Date(commentsBean.getDateline() * 1000L)));
            textView = (TextView) convertView.findViewById(R.id.textView6);
            textView.setText(commentsBean.getUsername());
            textView = (TextView) convertView.findViewById(R.id.textView5);
            textView.setText(commentsBean.getMessage());
            return convertView;
        }
    }
}
