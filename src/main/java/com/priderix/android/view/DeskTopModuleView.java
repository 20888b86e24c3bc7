/*
 * Shows a grid of module shortcuts read from a local desktop DAO, ending with a "more" cell that
 * carries an unread flag. In home mode, setUI stores the entity's id list and posts message 301.
 * The handler then rebuilds the shared list from those ids and hands it to the grid adapter. In
 * desktop mode the caller passes the list in directly and its group name is shown. A tap moves the
 * module to the front of a saved recently-used list, then opens attendance, to-do or a web page
 * depending on the module's type.
 */
package com.priderix.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.R;
import com.priderix.android.activity.AttendanceActivity;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.DeskTopActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.adapter.WorkPlatformBaseAdapter;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeskTopModuleView extends RelativeLayout {

	private Context mContext;

	private HomeModuleEntity entity;

	private AllGridView quick_gv;

	private DesktopDao dao;

	private TextView desk_name;

	private RelativeLayout rl;

	private View view_interval;

	private WorkPlatformBaseAdapter workPlatformBaseAdapter;

	private boolean isInterval = true;

	private List<Desktop> list = new ArrayList<Desktop>();

	/**
	 * Module ids from the home entity, in display order; it stays empty unless setUI is called.
	 */
	private List<String> ids = new ArrayList<String>();
	/**
	 * True only for the list-based constructor; it shows the group name and makes every cell, the
	 * last one included, open its own module instead of DeskTopActivity.
	 */
	private boolean isDeskTop = false;

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that builds the
	 * view; list and adapter changes happen there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 301:
				if (ids.size() > 0) {
					list.clear();
					for (int i = 0; i < ids.size(); i++) {
						// Only indexes 0 through 8 are read, so at most nine modules appear before
						// "more"; if the id at index 3 has no stored record it still uses up an
						// index, so fewer than nine may show.
						if (i > 8) {
							break;
						}
						Desktop desktop = new Desktop();
						desktop = dao.getDesktop(ids.get(i));
						if (desktop != null) {
							list.add(desktop);
						}
					}
					Desktop more = new Desktop();
					int unm = dao.getUNread();
					// An _id of -1 and a num of "-1" mark the "more" cell; num becomes "1" when
					// the desktop DAO reports unread items or, failing that, the user has pending
					// to-do messages.
					more._id = -1;
					more.num = "-1";
					if (unm > 0) {
						more.num = "1";
					} else {
						// 读取未读的待办
						MessageOperateDao msgdao = new MessageOperateDao(
								mContext);
						int todoCount = msgdao
								.getToDoCount(Constants.loginInfo.userID);
						if (todoCount > 0) {
							more.num = "1";
						}
					}
					more.setName(mContext.getString(R.string.text_more));
					list.add(more);
					workPlatformBaseAdapter.datas = list;
					workPlatformBaseAdapter.notifyDataSetChanged();
					// The list holds at least the "more" cell at this point, so the block is
					// shown.
					if (list.size() > 0) {
						rl.setVisibility(View.VISIBLE);
					} else {
						rl.setVisibility(View.GONE);
					}
					break;
				} else {
					// No ids means there is nothing to list, so the whole module hides.
					rl.setVisibility(View.GONE);
				}
				break;
			// Only re-applies visibility from the current list, without reloading anything.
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

	/**
	 * Starts with an empty list; nothing appears until setUI or notifyDataSetChanged supplies
	 * data.
	 */
	public DeskTopModuleView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public DeskTopModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public DeskTopModuleView(Context context, HomeModuleEntity entity,
			boolean isInterval) {
		super(context);

		this.mContext = context;
		this.isInterval = isInterval;
		this.entity = entity;
		init();
		setUI(entity, isInterval);
	}

	/**
	 * The list must not be empty, because init reads the group name from its first entry.
	 */
	public DeskTopModuleView(Context context, List<Desktop> list) {
		super(context);

		this.mContext = context;
		isInterval = false;
		this.list = list;
		isDeskTop = true;
		init();

	}

	/**
	 * Click handling keeps indexing this view's own list, not the list passed here.
	 */
	public void notifyDataSetChanged(List<Desktop> list) {
		workPlatformBaseAdapter.datas = list;
		workPlatformBaseAdapter.notifyDataSetChanged();
	}

	public void setUI(HomeModuleEntity entity, boolean isInterval) {
		ids = entity.homeList.ids;
		if (isInterval) {
			view_interval.setVisibility(View.VISIBLE);
		} else {
			view_interval.setVisibility(View.GONE);
		}

		// Posting 301 runs the DAO lookups and the adapter update on a later turn of the handler's
		// looper rather than inline.
		Message msg = new Message();
		msg.what = 301;
		handler.sendMessage(msg);

	}

	private long preClickTime = 0;

	/**
	 * 防重复点击
	 */
	protected final boolean isDoubleClick() {
		// 双击事件的时间间隔
		final int TIME_INTERVAL = 800;
		// 获取当前系统时间
		long curTime = System.currentTimeMillis();
		boolean ret = false;
		// Example: taps at 1000 ms and 1500 ms are 500 apart, under 800, so the second is ignored
		// and preClickTime stays 1000; a tap at 1900 passes and resets it.
		if (curTime - preClickTime < TIME_INTERVAL) {
			ret = true;
		} else {
			preClickTime = curTime;
		}
		return ret;
	}

	/**
	 * isDeskTop and list must be set before this runs, since both the group name and the adapter
	 * read them.
	 */
	private void init() {
		dao = new DesktopDao(mContext);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		LayoutInflater.from(mContext)
				.inflate(R.layout.layout_module_desktop, this);

		desk_name = (TextView) findViewById(R.id.desk_name);
		if (isDeskTop) {
			desk_name.setVisibility(View.VISIBLE);
			desk_name.setText(list.get(0).getGroup_name());
		}

		rl = (RelativeLayout) findViewById(R.id.rl);
		view_interval = findViewById(R.id.view_interval);

		quick_gv = (AllGridView) findViewById(R.id.quick_gv);
		quick_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				if (!isDoubleClick()) {
					// In home mode the last position is always the "more" cell, which opens
					// DeskTopActivity.
					if (!isDeskTop && list.size() == position + 1) {
						Intent intent = new Intent(mContext,
								DeskTopActivity.class);
						mContext.startActivity(intent);
					} else {
						Desktop desktop = list.get(position);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("module_name", desktop.getName());
						MobclickAgent.onEvent(mContext,
								"business_module_click", map);

						// Move-to-front: an id already present is removed and reinserted at index
						// 0, so tapping c in [a, b, c] gives [c, a, b].
						if (Constants.commentDesk.contains(desktop.module_id)) {
							int pos = ids.indexOf(desktop.module_id);
							Constants.commentDesk.remove(desktop.module_id);
							Constants.commentDesk.add(0, desktop.module_id);
						} else {
							Constants.commentDesk.add(0, desktop.module_id);
						}
						BaseFragment baseFragment = new BaseFragment();
						// The whole list is saved as its toString text under a key unique to each
						// user.
						baseFragment.saveData("desktop"
								+ Constants.loginInfo.userID,
								Constants.commentDesk.toString());

						if (desktop.type == 201) {

							Intent intent = new Intent(mContext,
									AttendanceActivity.class);
							mContext.startActivity(intent);
						} else if (desktop.type == 991) {
							// 待办事项
							Intent intent = new Intent(mContext,
									ToDoToReadActivity.class);
							mContext.startActivity(intent);
						} else {
							// A badge other than "-1" is cleared locally and reported once; later
							// taps skip the request.
							if (!desktop.num.equals("-1")) {
								desktop.num = "-1";
								hideBadge(desktop);
							}
							intent2Html(desktop);

						}

					}

				}

			}
		});

		// Each cell is a square one fifth of the screen width, e.g. 216 x 216 px on a 1080 px wide
		// screen.
		int ivWidth = width / 5;
		int ivHeight = ivWidth;

		workPlatformBaseAdapter = new WorkPlatformBaseAdapter(mContext, list,
				ivWidth, ivHeight);
		quick_gv.setAdapter(workPlatformBaseAdapter);

		workPlatformBaseAdapter.notifyDataSetChanged();

	}

	// 提交角标阅读完成
	public void hideBadge(Desktop desktop) {

		// Both callbacks are empty, so success or failure of the report leaves the view unchanged.
		DesktopLogic logic = new DesktopLogic() {

			@Override
			public void updateUIByError(RequestBaseResult requestBaseResult) {

			}

			@Override
			public void updateUIBySucess(String response) {

			}

		};
		logic.hideDesktopBadgeView(desktop.module_id);

	}

	public void intent2Html(Desktop desktop) {
		Intent intent = new Intent(mContext, HtmlViewActivity.class);
		intent.putExtra("gotoURL", desktop.biz_module_url);
		intent.putExtra("moduleName", desktop.getName());
		intent.putExtra("typeID", desktop.type);
		// Passes the module's URL, name and type to the web view activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

}
