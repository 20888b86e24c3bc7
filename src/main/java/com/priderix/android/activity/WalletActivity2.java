/*
 * Shows the wallet screen as a fixed layout with a balance text and tappable rows instead of a
 * list. The balance is fetched in each onResume and written straight into tv_balance. The header's
 * right text and the password row open pages in HtmlViewActivity. Their addresses come from saved
 * string data under "RED_PACKET_CARD_DETAIL" and "RED_PACKET_CARD_PASS".
 */
package com.priderix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.model.response.RedpacketResult;
import com.priderix.android.model.response.RequestBaseResult;

public class WalletActivity2 extends BaseSwipeActivity implements OnClickListener {
	private RelativeLayout rl_head_bar_bg;
	private TextView tv_head_title;
	private View iv_back;
	private TextView tv_head_right;// 明细
	private RelativeLayout rl_consumption;
	private RelativeLayout rl_revice_pwd;
	private RelativeLayout rl_recharge;
	private TextView tv_balance;// 余额
	private TextView tv_cft;// 财付通

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet2);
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
		tv_head_right.setText("明细");
		tv_head_right.setTextColor(getResources().getColor(R.color.white));
		tv_head_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to the saved detail page, if any
				String detail = getSaveStringData("RED_PACKET_CARD_DETAIL", "");
				// The page opens only when an address was saved; with the default empty value the
				// tap does nothing.
				if (!detail.isEmpty()) {
					Intent intent = new Intent(app, HtmlViewActivity.class);
					intent.putExtra("gotoURL", detail);
					startActivity(intent);
				}
			}
		});

		// Only the balance text needs a kept reference, because getBanlance updates it after the
		// request returns.
		tv_balance = (TextView) findViewById(R.id.wallet_activity_tv_balance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to the screen, so a recharge done on another page shows up
		// when the user comes back.
		getBanlance();
	}
	/**
	 * 获取余额
	 */
	private void getBanlance() {
		showWaitDialog("");
		RedPacketLogic logic = new RedPacketLogic(this) {
			@Override
			public void success(RequestBaseResult result) {
				dismissDialog();
				// A null or empty amount leaves the previous text in place. An amount of "8.00" is
				// shown as "￥8.00".
				if (((RedpacketResult.GetBalanceResult) result).getData().getMoney() != null
						&& !((RedpacketResult.GetBalanceResult) result).getData().getMoney().isEmpty()) {
					tv_balance.setText("￥" + ((RedpacketResult.GetBalanceResult) result).getData().getMoney());
				}
			}

			@Override
			public void error(RequestBaseResult result) {
				dismissDialog();
				// On failure the wait dialog closes and the result's message is shown as a toast.
				// The balance text is left unchanged.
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
		case R.id.wallet_activity_rl_recharge:
				// The recharge and record rows open their screens with no extras. The password row
				// instead goes through HtmlViewActivity with a saved address.
				Intent intent = new Intent(this, RechargeActivity.class);
				startActivity(intent);
			break;
		case R.id.wallet_activity_rl_record:
			// Reuses the intent variable declared in the recharge case, since all cases of the
			// switch share one scope.
			intent = new Intent(this, RedPacketRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.wallet_activity_rl_revice_pwd:
			String url = getSaveStringData("RED_PACKET_CARD_PASS", "");
			// An empty saved address means the tap is ignored, as with the header's detail link.
			if (!url.isEmpty()) {
				intent = new Intent(this, HtmlViewActivity.class);
				intent.putExtra("gotoURL", url);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
