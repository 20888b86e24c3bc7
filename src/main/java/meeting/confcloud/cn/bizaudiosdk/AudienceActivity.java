/*
 * Lists the attendees of the webinar named by the launching intent's "MeetingNo" extra, fetching
 * them page by page from a web API through Retrofit and RxJava. Pull-to-refresh resets to page 1
 * and replaces the list, while load-more requests the current page and appends to it. Each
 * response goes into mList, which the adapter shares, and updateListView then redraws and stops
 * the indicators. pageNo advances only when a request completes, so a failed page is requested
 * again next time.
 */
package meeting.confcloud.cn.bizaudiosdk;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.bean.BeanAudience;
import meeting.confcloud.cn.bizaudiosdk.view.SwipeRefreshView;
import meeting.confcloud.cn.bizaudiosdk.webServiceAPI.HttpAPIWebinarApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AudienceActivity extends AppCompatActivity

{
    SwipeRefreshView mSwipeRefreshView;
    /**
     * The next page to request. It starts at 1, is reset by initData and is increased in
     * onComplete.
     */
    private int pageNo = 1;
    /**
     * The same list instance backs the adapter, so changes here appear after notifyDataSetChanged.
     */
    private List<BeanAudience.DataBean> mList;
    private AudienceAdapter mAdapter;
    private final String TAG = "AudienceActivity";
    ListView mListView;
    /**
     * Collects every request subscription so that onDestroy can cancel them all at once.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audience);
        ButterKnife.bind(this);
        mList = new ArrayList<BeanAudience.DataBean>();

        mSwipeRefreshView = (SwipeRefreshView) findViewById(R.id.srl);
        mSwipeRefreshView.setItemCount(20);
        mSwipeRefreshView.measure(0, 0);
        // Shows the spinner for the first load, which starts at the end of onCreate;
        // updateListView turns it off.
        mSwipeRefreshView.setRefreshing(true);
        mSwipeRefreshView.setColorSchemeResources(R.color.zm_notification_background_green,
                android.R.color.holo_blue_bright, R.color.zm_text_blue,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        mAdapter = new AudienceAdapter(mList);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(R.id.layout_empty));
        initEvent();
        initData();
    }
    private void initEvent() {
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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

    private String getWebnarMeetingNo(){
        return getIntent().getStringExtra("MeetingNo");
    }
    private void loadMoreData() {
        this.getVisitorsFormAPI(this.getBaseUrl(),this.getWebnarMeetingNo());
    }

    private void initData() {
        // Resetting to 1 makes onNext clear mList first, so a refresh replaces the rows instead of
        // appending to them.
        this.pageNo = 1;
        this.getVisitorsFormAPI(this.getBaseUrl(),this.getWebnarMeetingNo());
    }

    private String getBaseUrl(){
        // Stays null if config.properties can't be read; the exception is only printed.
        String baseUrl = null;
        try{
            PropertiesTools.getPropertiesIns(this, "config.properties");
            baseUrl = PropertiesTools.getStringValue("video_api");
        }catch (Exception e){
            e.printStackTrace();
        }
        return baseUrl;
    }

    public void getVisitorsFormAPI(String baseUrl,String webinarNo)
    {
        // A new Retrofit client is built on every call, using Gson for bodies and RxJava2 for the
        // returned observable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        HttpAPIWebinarApi apiService = retrofit.create(HttpAPIWebinarApi.class);
        String key = "YOUR_API_KEY";
        Date date = new Date();
        long timeStamp = date.getTime();
        // The token is the MD5 digest of the key, the millisecond timestamp and the webinar number
        // joined with "|". The same timestamp is sent as a string, so for timestamp 1000 and
        // webinar 55 the digest covers key+"|1000|55".
        String token = MD5Tool.getMD5Digest(key+"|"+timeStamp+"|"+webinarNo);
        // Network work runs on the IO scheduler and callbacks run on the main thread, so the
        // callbacks may touch views. The last argument asks for 100 rows per page.
        apiService.visitors(webinarNo, ""+timeStamp, token, ""+pageNo, "100")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BeanAudience>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(BeanAudience beanAudience) {
                        Log.d(TAG, "onNext()mPageNo=" + pageNo);

                        // Page 1 means a fresh load, so earlier rows are dropped before the new
                        // ones are added.
                        if (pageNo == 1) {
                            mList.clear();
                        }

                        List<BeanAudience.DataBean> beans = beanAudience.getData();
                        // A null or empty page adds nothing and shows a toast, but onComplete
                        // still follows and advances pageNo.
                        if (beans != null && beans.size() > 0) {
                            mList.addAll(beanAudience.getData());
                        } else {
                            Toast.makeText(AudienceActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is redrawn unchanged and the indicators stop. pageNo
                        // is left as it was, so the next load-more asks for the same page.
                        Log.e("AudienceActivity","onError()"+e.toString());
                        updateListView();
                        Toast.makeText(AudienceActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        updateListView();
                        // Runs after the redraw, so a completed refresh from page 1 leaves pageNo
                        // at 2, ready for load-more.
                        pageNo++;
                    }
                });
    }
    @Override
    protected void onDestroy() {
        // Disposing before super cancels in-flight requests, so onNext and onComplete don't run
        // against a destroyed activity.
        mDisposables.dispose();
        super.onDestroy();
    }

    /**
     * Called from both onError and onComplete. It stops whichever indicator started the request,
     * pull-to-refresh or load-more.
     */
    private void updateListView(){
        mAdapter.notifyDataSetChanged();
        if (mSwipeRefreshView.isRefreshing()) {
            mSwipeRefreshView.setRefreshing(false);
        }
        mSwipeRefreshView.setLoading(false);
    }

    class AudienceAdapter extends ArrayAdapter {

        public AudienceAdapter(@NonNull List objects) {
            super(AudienceActivity.this,R.layout.layout_item_audience,objects);
        }

        @Override
        @NonNull
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; a reused row has both text
            // fields overwritten.
            if (null == convertView) {
                convertView = AudienceActivity.this.getLayoutInflater().inflate(R.layout.layout_item_audience, null);
            }
            // Reads mList directly, the same list the adapter was built with.
            BeanAudience.DataBean bean = mList.get(position);
            TextView nameTv = (TextView) convertView.findViewById(R.id.textView2);
            nameTv.setText(bean.getName());
            TextView timeTV = (TextView) convertView.findViewById(R.id.textView3);
            timeTV.setText(bean.getFirst_login_time().toString());

            return convertView;
        }
    }
}
