/*
 * Shows the notices for one home module: a header with the module's icon and name, a list of
 * notice rows and a "more" link. Data comes either from the notice list embedded in the entity,
 * through setUI, or from a request to the entity's API address, through setUpdateUI, which parses
 * the JSON reply into NoticeModule items. Both paths store the result in the shared list and post
 * message 301. Its handler passes the list to the adapter and shows or hides the block. A failed
 * request posts 302, which only re-applies visibility. Tapping a row or the "more" link opens a
 * web view.
 */
package com.priderix.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priderix.android.Logic.HomeLogic;
import com.priderix.android.R;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.adapter.NoticeModuleAdapter;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeModuleView extends RelativeLayout {

	private Context mContext;

	private HomeModuleEntity entity;

	private TextView tv_more;

	private TextView tv_notice;

	private ImageView iv_notice;

	private ListView list_notice;

	private NoticeModuleAdapter adapter;

	private View view_interval;

	private boolean isInterval = true;

	/**
	 * Shared by the handler, the adapter and the row click listener; row positions index into it.
	 */
	private List<NoticeModule> list = new ArrayList<NoticeModule>();

	private RelativeLayout rl;

	private View noticeModuleView;

	/**
	 * Neither of these constructors inflates the layout, so setUI and setUpdateUI need the
	 * three-argument constructor.
	 */
	public NoticeModuleView(Context context) {
		super(context);
		this.mContext = context;
	}

	public NoticeModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public NoticeModuleView(Context context, HomeModuleEntity entity,
			boolean isInterval) {
		super(context);

		this.mContext = context;
		this.isInterval = isInterval;
		this.entity = entity;
		init();
		setUI(entity, isInterval);
	}

	public void setUI(HomeModuleEntity entity, boolean isInterval) {

		// Skips the update when the incoming list equals the current one; NoticeModule has no
		// equals of its own, so elements match only when they are the same objects.
		if (!list.equals(entity.homeList.noticeModule)) {
			list = entity.homeList.noticeModule;
			ImageUtils.loadPathIcon("", entity.module_img, iv_notice, -1);
			tv_notice.setText(entity.name);
			if (isInterval) {
				view_interval.setVisibility(View.VISIBLE);
			} else {
				view_interval.setVisibility(View.GONE);
			}

			Message msg = new Message();
			msg.what = 301;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Unlike setUI, this always fetches fresh data from the entity's API address.
	 */
	public void setUpdateUI(HomeModuleEntity entity, boolean isInterval) {
		this.isInterval = isInterval;
		this.entity = entity;
		if (isInterval) {
			view_interval.setVisibility(View.VISIBLE);
		} else {
			view_interval.setVisibility(View.GONE);
		}
		ImageUtils.loadPathIcon("", entity.module_img, iv_notice, -1);
		tv_notice.setText(entity.name);
		getModule(entity.api_address);
	}

	private void getModule(String moduleUrl) {
		HomeLogic logic = new HomeLogic() {
			@Override
			public void updateUIBySucess(String response) {
				super.updateUIBySucess(response);
				Gson gson = new Gson();
				// Gson maps a JSON array of objects onto NoticeModule by field name: title,
				// typename and url. Posting 301 rather than touching views here moves the adapter
				// update onto the handler's thread.
				list = gson.fromJson(response,
						new TypeToken<List<NoticeModule>>() {
						}.getType());
				Message msg = new Message();
				msg.what = 301;
				handler.sendMessage(msg);
			}

			@Override
			public void updateUIByError(RequestBaseResult requestBaseResult) {
				super.updateUIByError(requestBaseResult);

				Message msg = new Message();
				// The previous list is kept, so the block stays visible if it already had notices.
				msg.what = 302;
				handler.sendMessage(msg);
			}
		};

		logic.getModule(moduleUrl);
	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 301:
				if (list.size() > 0) {
					// noticeModuleView is the result of inflating into this view, which is this
					// view itself.
					noticeModuleView.setVisibility(View.VISIBLE);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					rl.setVisibility(View.VISIBLE);
				} else {
					rl.setVisibility(View.GONE);
				}
				break;

			case 302:
				if (list.size() > 0) {
					rl.setVisibility(View.VISIBLE);
				} else {
					rl.setVisibility(View.GONE);
				}
				break;

			}
		};
	};

	private void init() {
		noticeModuleView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_module_notice, this);
		rl = (RelativeLayout) findViewById(R.id.rl);
		view_interval = findViewById(R.id.view_interval);
		iv_notice = (ImageView) findViewById(R.id.iv_notice);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_more = (TextView) findViewById(R.id.tv_more);
		list_notice = (ListView) findViewById(R.id.list_notice);

		adapter = new NoticeModuleAdapter(mContext, list);
		list_notice.setAdapter(adapter);
		tv_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HtmlViewActivity.class);
				// Opens the module's "more" address under the module's name.
				intent.putExtra("gotoURL", entity.more_address);
				intent.putExtra("moduleName", entity.name);
				mContext.startActivity(intent);
			}
		});

		list_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, HtmlViewActivity.class);
				// The position indexes the same list object last given to the adapter through
				// setList.
				intent.putExtra("gotoURL", list.get(position).url);
				intent.putExtra("moduleName", entity.name);
				mContext.startActivity(intent);

			}
		});

	}

	/**
	 * Inner class whose public fields Gson fills from the reply.
	 */
	public class NoticeModule {
		public String title;
		public String typename;
		public String url;
	}

}
