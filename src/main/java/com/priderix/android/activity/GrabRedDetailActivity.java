/*
 * Shows one red packet's sender, amount, title, memo and recipient list. The data comes from a
 * JSON string in the "redPacketDetail" extra, parsed with Gson. If that extra is empty or not
 * valid JSON, it comes from RedPacketLogic.getDetails with "redPacketID" instead. Both routes
 * store the result in dResult and call setData, which maps person ids to names and avatars through
 * ContactDao.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.adapter.RedPacketDetailsItemAdapter;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.model.RedPacketDetailsItemEntity;
import com.priderix.android.model.RedPacketDetailsListEntity;
import com.priderix.android.model.response.RedpacketResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.ImageUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢红包详情
 */
public class GrabRedDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_money, tv_name, tv_title, tv_right, red_memo, red_title;
    private ImageView iv_head, iv_type;
    private ListView lv_red_packet;
    private LinearLayout ll_money;
    /**
     * Filled by either loading route before setData runs; setData reads every value it displays
     * from here.
     */
    private RedpacketResult.RedPacketDetailsResult dResult;
    private RelativeLayout rl_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_red_packet_detail);
        isNeedLogin=false;
        init();
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.red_packet_head_tv_title);
        tv_title.setText("红包详情");
        tv_right = (TextView) findViewById(R.id.red_packet_head_tv_right);
        tv_right.setText("红包记录");
        tv_right.setVisibility(View.VISIBLE);
        iv_head = (ImageView) findViewById(R.id.grab_red_packet_iv_head);
        tv_name = (TextView) findViewById(R.id.grab_red_packet_tv_name);
        iv_type = (ImageView) findViewById(R.id.grab_red_packet_iv_type);
        red_title = (TextView) findViewById(R.id.red_title);
        tv_money = (TextView) findViewById(R.id.grab_red_packet_tv_money);
        red_memo = (TextView) findViewById(R.id.red_memo);
        lv_red_packet = (ListView) findViewById(R.id.grab_red_packet_lv);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        rl_money = (RelativeLayout) findViewById(R.id.rl_money);

        int redpacket_id = getIntent().getIntExtra("redPacketID", 0);
        String redpacket_detail = getIntent().getStringExtra("redPacketDetail");
        // The passed JSON is preferred, so no request is made when the caller already has the
        // details.
        if(TextUtils.isEmpty(redpacket_detail)) {
            getDetails(redpacket_id);
        } else {
            try {
                JSONObject object = new JSONObject(redpacket_detail);
                // A valid JSON string whose msg is not "ok" neither shows data nor falls back to a
                // request; only a parse error leads to getDetails.
                if(object.getString("msg").equals("ok")) {
                    dResult = new Gson().fromJson(object.toString(), RedpacketResult.RedPacketDetailsResult.class);
                    setData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getDetails(redpacket_id);
            }

        }

    }

    private void getDetails(int redpacket_id) {
        RedPacketLogic logic = new RedPacketLogic(this) {
            @Override
            public void success(RequestBaseResult result) {
                Log.d("TAG", "result: " + result.toString());
                // The cast means a successful getDetails must deliver a RedPacketDetailsResult.
                dResult = (RedpacketResult.RedPacketDetailsResult) result;
                setData();
            }

            @Override
            public void error(RequestBaseResult result) {
                // On error only the message is toasted; the views keep their layout content.
                showToast(result.msg);
            }
        };

        logic.getDetails(redpacket_id);
    }

    private void setData() {
        // A sender with no local contact row is shown under a fixed name, and iv_head is left
        // unchanged.
        Contact contact = getContact(dResult.getSend_person_id());
        if (contact != null) {
            // The avatar is loaded only when its path is non-empty.
            if (!contact.avatar.isEmpty()) {
                ImageUtils.loadPathIcon("BaseActivity", contact.avatar, iv_head, 1);
            }
            tv_name.setText(contact.all_name);
        } else {
            tv_name.setText("离职人员");
        }
        // An is_show of 0 hides the whole money row; any other value shows it.
        if (dResult.is_show == 0) {
            rl_money.setVisibility(View.GONE);
        } else {
            rl_money.setVisibility(View.VISIBLE);
        }


        tv_money.setText(dResult.getMoney());
        red_memo.setText(dResult.getMemo());
        red_title.setText(dResult.getTitle());
        // Type 2 shows the redpacket_pin icon; iv_type is not hidden here, so other types keep its
        // layout visibility.
        if (dResult.getType() == 2) {
            iv_type.setVisibility(View.VISIBLE);
            iv_type.setImageResource(R.drawable.redpacket_pin);
        }

        ArrayList<RedPacketDetailsListEntity> newList = new ArrayList<>();
        ArrayList<RedPacketDetailsItemEntity> list = dResult.getData();
        // An empty recipient list leaves the ListView without an adapter.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Contact con = getContact(list.get(i).person_id);
                // A recipient with no contact gets a new Contact with the same fixed name and an
                // empty avatar, so every entry passed to the adapter has a non-null contact.
                if (con == null){
                    con = new Contact();
                    con.all_name = "离职人员";  con.avatar = "";
                }
                RedPacketDetailsListEntity entity = new RedPacketDetailsListEntity();
                entity.contact = con;
                entity.entity = list.get(i);
                newList.add(entity);
            }
            RedPacketDetailsItemAdapter adapter = new RedPacketDetailsItemAdapter(this, newList);
            lv_red_packet.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two header ids are handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.red_packet_head_btn_back :
                finish();
                break;
            case R.id.red_packet_head_btn_right :
                Intent intent = new Intent(this, RedPacketRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens a new ContactDao for each lookup and returns null when no row has that user id; both
     * callers check for null.
     */
    private Contact getContact(int userId) {
        ContactDao dao = new ContactDao(this);
        return dao.queryUserIdData(userId);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
