/*
 * Shows the user's broadcasts in a list that grows with each load, and lets the user open one,
 * delete one or delete all. A BroadcastController created for the logged-in user id does the
 * loading and deleting and tracks the current and total page. The activity keeps a local list
 * shared with the adapter and mirrors each deletion in it before refreshing. Loads run in an
 * AsyncTask, first from onCreate and later from onLoadMore, and each result is appended.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.BottomRefreshListView;
import com.ralnozo.ecloud.controller.BroadcastController;
import com.ralnozo.ecloud.im.activity.adapter.BroadcastAdapter;
import com.ralnozo.ecloud.model.Broadcast;

import java.util.ArrayList;

public class BroadcastActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, BottomRefreshListView.OnRefreshListener {
    public static final String TAG = "BroadcastActivity";
    /**
     * Shared by reference with the adapter; every change must be followed by notifyDataSetChanged
     * on the main thread.
     */
    private ArrayList<Broadcast> broadcastList;
    private BroadcastAdapter adapter;
    private BottomRefreshListView broadcastView;
    private BroadcastController controller;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_layout);

        initHeaderView();
        initBroadcastListView();

        // The controller needs the user id, and it must exist before loadBroadcastList runs
        // because the background task calls it.
        int userid = app.getLoginInfo().getUserid();
        controller = new BroadcastController(this, userid);
        loadBroadcastList();
    };
   private void initHeaderView() {
       initHeader();
       setTopTitle(R.string.broadcast_lable);
       hiddenFunctionButton();
   }
    private void initBroadcastListView() {
        broadcastList = new ArrayList<Broadcast>();
        broadcastView = (BottomRefreshListView) findViewById(R.id.lvBroadcast);
        adapter = new BroadcastAdapter(this, broadcastList);
        broadcastView.setListViewAdapter(adapter);
        broadcastView.setOnItemClickListener(this);
        registerForContextMenu(broadcastView);
        broadcastView.setonRefreshListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, getString(R.string.delete_lable));
    }

    /**
     * Handles both the options-menu delete-all entry and context item 0. For delete-all, info is
     * not used, and the list is cleared only once the dialog is confirmed.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int item_id = item.getItemId();
        if (item_id == R.id.menu_delete_all) {
            deleteBroadcast();
        } else if (item_id == 0) {
            // The row is deleted through the controller and also removed from the local list, so
            // the adapter stops showing it without a reload.
            Broadcast broadcast = broadcastList.get(info.position);
            controller.deleteBroadcast(broadcast.Id);
            broadcastList.remove(broadcast);
        }
        adapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.broadcast_menu, menu);
        return true;
    }

    /**
     * Clearing both the local list and the stored broadcasts waits for the OK button; Cancel
     * closes the dialog with no change.
     */
    private void deleteBroadcast() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.hint));
        builder.setMessage(this.getResources().getString(
                R.string.delete_all_broadcast));
        builder.setPositiveButton(this.getResources().getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        broadcastList.clear();
                        controller.deleteBroadcasts();
                        adapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(this.getResources()
                .getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Each call starts a new AsyncTask. The controller query runs off the main thread, and the
     * list is updated in onPostExecute on the main thread.
     */
    private void loadBroadcastList() {
        new AsyncTask<Void, Void, ArrayList<Broadcast>>() {
            @Override
            protected ArrayList<Broadcast> doInBackground(Void... params) {
                System.out.println("1111");
                return controller.loadBroadcas();
            }

            @Override
            protected void onPostExecute(ArrayList<Broadcast> result) {
                System.out.println("2222");
                // Results are appended rather than replaced, so each onLoadMore adds the returned
                // rows below those already shown.
                broadcastList.addAll(result);
                broadcastView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                broadcastView.setVisibility(View.VISIBLE);
                broadcastView.onRefreshComplete();
                // The footer text is built around two %d placeholders. With current page 2 of 5,
                // it reads: the di string, 2, the page string, /5, then the pages string.
                broadcastView.setFootUpdatedText(String.format(ECloudApp.i().getResources()
                        .getString(R.string.di)
                        + "%d"
                        + ECloudApp.i().getResources().getString(R.string.page)
                        + "/%d" + ECloudApp.i().getResources().getString(R.string.pages), controller.getCurrentPage(),
                        controller.getTotalPage()));
                // Once the controller reports the end, the footer is removed.
                if (controller.isPageEnd())
                    broadcastView.removeFootView();
            };
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opens the detail screen with the broadcast's Id under the broadcastid extra.
        Broadcast broadcast = broadcastList.get(position);
        Intent intent = new Intent(this, BroadcastViewActivity.class);
        intent.putExtra("broadcastid", broadcast.Id);
        startActivity(intent);
    }

    /**
     * Called through BottomRefreshListView's refresh listener; it loads another result set and
     * appends it.
     */
    @Override
    public void onLoadMore() {
        loadBroadcastList();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
