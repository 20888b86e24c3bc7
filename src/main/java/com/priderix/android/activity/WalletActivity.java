/*
 * Shows the wallet screen as a list whose first row is the balance and whose later rows are groups
 * of service entries. initData builds the rows once, and the inner WalletAdapter renders them. The
 * activity and the adapter hold the same ArrayList, so getBanlance can rewrite the balance title
 * in row 0 and then just call notifyDataSetChanged. The balance is fetched again in every
 * onResume. The header's right text opens the bill page in HtmlViewActivity.
 */
package com.priderix.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.WalletModuleEntity;
import com.priderix.android.model.response.RedpacketResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.view.WalletModuleView;

import java.util.ArrayList;

public class WalletActivity extends BaseSwipeActivity implements OnClickListener {
	private RelativeLayout rl_head_bar_bg;
	private TextView tv_head_title;
	private View iv_back;
	private TextView tv_head_right;// 账单
	private ListView wallet_lv;
	private WalletAdapter adapter;
	/**
	 * Row model shared with WalletAdapter. Index 0 is the balance row and indexes 1 and 2 are the
	 * two service groups. getBanlance always writes to index 0, so the balance row must stay
	 * first.
	 */
	private ArrayList<WalletList> list = new ArrayList<WalletList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化View
	 */
	@SuppressLint("NewApi")
	private void initView() {
		rl_head_bar_bg = (RelativeLayout) findViewById(R.id.head_bar_bg);
		rl_head_bar_bg.setBackgroundResource(R.color.wallet_head_bg);

		tv_head_title = (TextView) findViewById(R.id.head_tv_title);
		tv_head_title.setText("钱包");
		tv_head_title.setTextColor(getResources().getColor(R.color.white));

		iv_back = (View) findViewById(R.id.v_head_back);
		iv_back.setBackgroundResource(R.drawable.back_white);

		tv_head_right = (TextView) findViewById(R.id.head_tv_right);
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setText("账单");
		tv_head_right.setTextColor(getResources().getColor(R.color.white));
		tv_head_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to bill page
				Intent intent = new Intent(app, HtmlViewActivity.class);
				// The bill page address is the wallet module base URL with "bill" appended, passed
				// under the "gotoURL" extra.
				intent.putExtra("gotoURL", GlobalPamas.WALLET_MODULE_URL + "bill");
				startActivity(intent);
			}
		});

		initData();
		wallet_lv = (ListView) findViewById(R.id.wallet_lv_module);
		// The adapter keeps this same list object, not a copy, so later edits to list reach the
		// screen through notifyDataSetChanged.
		adapter = new WalletAdapter(this, list);
		wallet_lv.setAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Placeholder balance row, shown until getBanlance receives a non-empty amount.
		WalletList w = new WalletList();
		w.title = "￥0.00";
		list.add(w);

		w = new WalletList();
		w.title = "泰信服务";
		// 充值页面
		WalletModuleEntity wm = new WalletModuleEntity();
		wm.m_name = "充值";
		wm.m_icon = R.drawable.top_up;
		wm.cls = RechargeActivity.class;
		wm.h5_address = "";
		w.entityList.add(wm);
		// 余额赎回页面
		wm = new WalletModuleEntity();
		wm.m_name = "余额赎回";
		wm.m_icon = R.drawable.wallet_redeem;
		wm.cls = HtmlViewActivity.class;
		wm.h5_address = GlobalPamas.WALLET_MODULE_URL + "walletRedeem";
		w.entityList.add(wm);
		wm = new WalletModuleEntity();
		wm.m_name = "红包记录";
		wm.m_icon = R.drawable.wall_redpacke_record;
		wm.cls = RedPacketRecordActivity.class;
		wm.h5_address = "";
		w.entityList.add(wm);
		wm = new WalletModuleEntity();
		wm.m_name = "密码管理";
		wm.m_icon = R.drawable.pass_manage;
		wm.cls = HtmlViewActivity.class;
		wm.h5_address = GlobalPamas.WALLET_MODULE_URL + "passManage";
		w.entityList.add(wm);
		list.add(w);

		w = new WalletList();
		w.title = "第三方服务";
		// 话费充值页面
		wm = new WalletModuleEntity();
		wm.m_name = "话费充值";
		wm.m_icon = R.drawable.prepaid;
		wm.cls = HtmlViewActivity.class;
		wm.h5_address = GlobalPamas.WALLET_MODULE_URL + "prepaid";
		w.entityList.add(wm);
		wm = new WalletModuleEntity();
		wm.m_name = "卡券商城";
		wm.m_icon = R.drawable.card_shop;
		wm.cls = HtmlViewActivity.class;
		wm.h5_address = GlobalPamas.WALLET_MODULE_URL + "cardShop";
		w.entityList.add(wm);
		list.add(w);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not only on first start, so the amount is refreshed
		// after the user comes back from another page.
		getBanlance();
	}

	/**
	 * 获取余额
	 */
	private void getBanlance() {
		// The wait dialog is dismissed in both the success and error callbacks, so each request
		// ends with it closed.
		showWaitDialog("");
		RedPacketLogic logic = new RedPacketLogic(this) {
			@Override
			public void success(RequestBaseResult result) {
				dismissDialog();
				// The result is treated as a GetBalanceResult. A null or empty amount leaves row 0
				// unchanged, e.g. still "￥0.00" on first load. An amount of "12.50" becomes
				// "￥12.50".
				if (((RedpacketResult.GetBalanceResult) result).getData().getMoney() != null
						&& !((RedpacketResult.GetBalanceResult) result).getData().getMoney().isEmpty()) {
					list.get(0).title = "￥" + ((RedpacketResult.GetBalanceResult) result).getData().getMoney();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error(RequestBaseResult result) {
				dismissDialog();
				// A failure is only reported as a short toast with the result's message; the
				// previously shown balance stays.
				showToast(result.msg);
			}
		};
		logic.getBalance();
	}

	/**
	 * be short for showing toast
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onClick(int vid) {
		switch (vid) {
		case R.id.head_bt_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	class WalletAdapter extends BaseAdapter {
		public ArrayList<WalletList> list = new ArrayList<WalletList>();
		private Context context;

		public WalletAdapter(Context context, ArrayList<WalletList> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Row type depends only on the index. Position 0 inflates the balance layout, and
			// every other position builds a WalletModuleView from that row's title and entries.
			if (position == 0) {
				view = LayoutInflater.from(context).inflate(R.layout.item_wallet, null);
				TextView tv_balance = (TextView) view.findViewById(R.id.wallet_tv_balance);
				tv_balance.setText(list.get(position).title);
			} else {
				view = new WalletModuleView(context, list.get(position).title, list.get(position).entityList);
			}
			return view;
		}
	}

	/**
	 * One list row: a title and the entries shown under it. The title is the balance text for row
	 * 0 and a group heading otherwise, and the entry list stays empty for the balance row.
	 */
	class WalletList {
		public String title = "";
		public ArrayList<WalletModuleEntity> entityList = new ArrayList<WalletModuleEntity>();
	}
}
