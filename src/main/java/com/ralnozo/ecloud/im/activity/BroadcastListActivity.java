/*
 * Lists the user's broadcast conversations from BroadcastDAO and keeps them current, letting the
 * user open a conversation, start a new one, mark one as read or delete it. The list reloads in
 * the background on create, on every resume, and whenever the broadcast chat content URI or any
 * URI below it changes. In that last case, a ContentObserver posts to a main-thread Handler, which
 * triggers the reload. Each reload replaces the whole list and toggles an empty-state text.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.BroadcastConversationAdapter;
import com.ralnozo.ecloud.im.data.BroadcastChat;
import com.ralnozo.ecloud.model.BroadcastChatModel;
import com.ralnozo.ecloud.store.BroadcastDAO;

import java.util.ArrayList;
import java.util.List;

public class BroadcastListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "BroadcastListActivity";
    /**
     * Context-menu item IDs, compared against item.getItemId() in onMenuItemSelected.
     */
    private static final int RESET_READ = 0;
    private static final int DELETE_CAHT = 1;
    private ListView broadcastView;
    private Button newBroadcastBtn;
    private TextView detailText;
    /**
     * Shared with the adapter; it changes only on the main thread, in onPostExecute and in the
     * menu handler.
     */
    private ArrayList<BroadcastChatModel> listData = new ArrayList<BroadcastChatModel>();
    private BroadcastConversationAdapter conversationAdapter;
    private BroadcastDAO broadcastDAO;
    private BroadcastReplyListener broadcastReplyListener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_my_broadcast);

        initHeaderView();
        initBroadcastListView();

        loadBroadcastChat();

        // The observer is built with the handler, so change callbacks arrive on the thread that
        // created it. It must be unregistered in onDestroy, or it stays registered after the
        // activity is gone.
        broadcastReplyListener = new BroadcastReplyListener(broadcastReplyHandler);
        getContentResolver().registerContentObserver(BroadcastChat.CONTENT_URI, true, broadcastReplyListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBroadcastChat();
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(broadcastReplyListener);
    }
    
   private void initHeaderView() {
       initHeader();
       setTopTitle(getResources().getString(R.string.yhwy_title));
       hiddenFunctionButton();
   }
   
    private void initBroadcastListView() {
        broadcastDAO = BroadcastDAO.getInstance();
        detailText = (TextView) findViewById(R.id.detail_tv);
        newBroadcastBtn = (Button) findViewById(R.id.new_broadcast_btn);
        newBroadcastBtn.setOnClickListener(this);
        broadcastView = (ListView) findViewById(R.id.lv_broadcast);
        conversationAdapter = new BroadcastConversationAdapter(this, listData);
        broadcastView.setAdapter(conversationAdapter);
        broadcastView.setOnItemClickListener(this);
        registerForContextMenu(broadcastView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Clearing first leaves exactly the two items below, whatever the superclass added.
        menu.clear();
        menu.add(0, RESET_READ, 0, getResources().getString(R.string.setRead));
        menu.add(0, DELETE_CAHT, 1, getResources().getString(R.string.delete_lable));
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int item_id = item.getItemId();

        // The local model is updated along with the store, so the list reflects the change without
        // a reload: mark-read zeroes its reply count, and delete removes the row.
        BroadcastChatModel model = listData.get(info.position);
        if (item_id == RESET_READ) {
            broadcastDAO.resetUnReadCount(model.getChatid());
            model.setReplyCount(0);
        } else if (item_id == DELETE_CAHT) {
            broadcastDAO.deleteBroadcastList(model.getChatid());
            listData.remove(model);
        }
        conversationAdapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // An existing conversation opens with its chatid, and the send-users string goes under the
        // data extra.
        BroadcastChatModel model = listData.get(position);
        Intent intent = new Intent(this, BroadcastChatActivity.class);
        intent.putExtra("chatid", model.getChatid());
        intent.putExtra("data", model.getSendUsers());
        startActivity(intent);

    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.new_broadcast_btn) {
            Intent intent = new Intent(this, ContactSelectActivity.class);
            // broadcast selection mode
            intent.putExtra("origin", 4);
            // Request code 0; onActivityResult does not check it.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode is checked. The picker's data string is forwarded without a chatid,
        // unlike in onItemClick.
        if(resultCode == RESULT_OK) {
            Intent broadcastintent = new Intent(this, BroadcastChatActivity.class);
            broadcastintent.putExtra("data",intent.getStringExtra("data"));
            startActivity(broadcastintent);
        }
    }
    
    private void loadBroadcastChat() {
        new AsyncTask<Void, Void, List<BroadcastChatModel>>() {

            @Override
            protected List<BroadcastChatModel> doInBackground(Void... params) {
                // The DAO fills a fresh list for userid off the main thread, so listData is not
                // touched until onPostExecute.
                ArrayList<BroadcastChatModel> list = new ArrayList<BroadcastChatModel>();
                broadcastDAO.loadBroadcastChat(userid, list);
                return list;
            }
            
            @Override
            protected void onPostExecute(List<BroadcastChatModel> result) {
                // Clearing and then adding replaces every row; the empty-state text shows only
                // when the result has no rows.
                listData.clear();
                listData.addAll(result);
                conversationAdapter.notifyDataSetChanged();
                if (result.size() > 0)
                    detailText.setVisibility(View.GONE);
                else
                    detailText.setVisibility(View.VISIBLE);
            }
            
        }.execute();
    }

    /**
     * Bound to the thread that created the activity, so the reload's AsyncTask starts there; any
     * message triggers one reload.
     */
    private final Handler broadcastReplyHandler = new Handler() {
        public void handleMessage(Message msg) {
            loadBroadcastChat();
        };
    };

    private final class BroadcastReplyListener extends ContentObserver {
        private Handler handler;

        public BroadcastReplyListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * Fires for changes under the content URI, including ones this app makes. Message 0 is
         * only a signal, and its contents are not read.
         */
        @Override
        public void onChange(boolean selfChange) {
            handler.sendEmptyMessage(0);
        }
    }

}
