/*
 * Shows a chat's settings screen: a grid of members and action cells, rename and quit for group
 * chats, toggles for pinning, hiding and adding to contacts, and clearing records. Clicks are
 * passed to IMChatInfoController, which calls back through the ChatInfoScreen methods to update
 * toggles, refresh the grid or close the screen. The grid adapter and the controller share the
 * same listData list; the controller reads it through getListData, and the activity changes it
 * directly when removing a member. Results go back to the caller as a "finish" or "subject" extra
 * on RESULT_OK.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.MemberGridView;
import com.ralnozo.ecloud.controller.IMChatInfoController;
import com.ralnozo.ecloud.im.activity.adapter.ChatMemberListAdapter;
import com.ralnozo.ecloud.im.data.Contact;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.method.Callback;
import com.ralnozo.ecloud.link.model.CurrentChat;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.service.AlbumContentObserver;
import com.ralnozo.ecloud.ui.ChatInfoScreen;

import java.util.ArrayList;
import java.util.List;

public class ChatInfoActivity extends BaseActivity implements ChatInfoScreen {

    public static final String TAG = "ChatInfoActivity";

    /**
     * Holds the pinned state last reported through setTop; a click passes it to changeTop so the
     * controller can flip it.
     */
    private boolean isTop = false;
    private MemberGridView member_GridView;
    private IMChatInfoController controller;
    /**
     * Last added-to-contacts state from setAddContact; the toggle click asks for the opposite of
     * this value.
     */
    private boolean isAdded = false;
    /**
     * True while the grid is in member-removal mode; member clicks then remove instead of opening
     * a profile.
     */
    private boolean isDeleteStatus = false;
    private ChatMemberListAdapter chatMemberListAdapter;
    /**
     * One list instance shared by the adapter and the controller, so the controller's changes show
     * after a notifyDataSetChanged.
     */
    private List<ChatMemberModel> listData = new ArrayList<>();
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int UPDATE_GROUP_SUBJECT = 1;
    private static final int ADD_GROUP_MEMBER = 2;
    private static final int USER_IFON = 3;
    /**
     * Whether the grid currently shows the full member list rather than the shortened one; it is
     * passed to every reload.
     */
    private boolean isAll = false;
    private String chatid = "";
    private String subject = "";
    private RelativeLayout chat_group_rename;
    private AlbumContentObserver albumDownListener;
    private int chattype;
    private RelativeLayout common_group_view;
    private ToggleButton topButton;
    private ToggleButton newNoticeButton;
    private TextView addContactName;
    private RelativeLayout new_view;
    private ToggleButton addContactButton;
    private RelativeLayout check_recode_view, delete_recode_view;
    private Button quitButton;
    private TextView group_name_tv;
    private View chat_hide_divideLine;
    private View add_contant_divideLine;
    private ProgressDialog progressDialog;
    private RelativeLayout chat_top_view;
    private ProgressBar chat_info_more_Progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_info_screen);

        // A restored state takes priority over the launching intent, so the chat survives
        // re-creation; the keys must match those written in onSaveInstanceState.
        if (null != savedInstanceState) {
            chatid = savedInstanceState.getString("chatid");
            chattype = savedInstanceState.getInt("chattype");
            subject = savedInstanceState.getString("subject");
        } else {
            Intent intent = getIntent();
            chatid = intent.getStringExtra("chatid");
            subject = intent.getStringExtra("subject");
            chattype = intent.getIntExtra("chattype", 0);
        }
        // The controller is initialized before the views, but loadMember runs only after the grid,
        // adapter and other views exist, because screen callbacks such as updateGridView use them.
        controller = new IMChatInfoController(this, this);
        controller.initialize(userid, usercode, chatid, chattype);
        initTitleView();
        initGridView();
        initView();
        controller.loadMember();
        // The observer watches the album URI and its descendants; each change posts to
        // albumUpdateHandler, which redraws avatars. It is unregistered in onDestroy.
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);
        getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM,
                true, albumDownListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chatid", chatid);
        outState.putString("subject", subject);
        outState.putInt("chattype", chattype);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_GROUP_SUBJECT:
                    subject = intent.getStringExtra("subject");
                    if (TextUtils.isEmpty(subject)){
                        group_name_tv.setText(getResources().getString(R.string.no_name));
                    } else {
                        group_name_tv.setText(subject);
                    }
                    break;
                case ADD_GROUP_MEMBER:
                    // If the returned chattype differs from this screen's, the chat behind it has
                    // changed: the caller is told to finish, ChatActivity opens for the returned
                    // chatid with CLEAR_TOP, and this screen closes. Otherwise only the member
                    // grid is reloaded, keeping the all/short view and leaving removal mode.
                    int newchattype = intent.getIntExtra("chattype", chattype);
                    if (newchattype != chattype) {
                        Intent chatIntent = new Intent();
                        chatIntent.putExtra("finish", true);
                        setResult(RESULT_OK, chatIntent);
                        chatid = intent.getStringExtra("chatid");
                        Intent newChatIntent = new Intent(this, ChatActivity.class);
                        newChatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newChatIntent.putExtra("chatid", chatid);
                        newChatIntent.putExtra("chattype", newchattype);
                        startActivity(newChatIntent);
                        finish();

                    } else {
                        controller.reloadGroupMenber(isAll, false, chat_info_more_Progress);
                    }
                    break;
                // Any OK result from the profile screen closes this screen and asks the caller to
                // finish too.
                case USER_IFON:
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("finish", true);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void back() {
        // Returns the possibly renamed subject so the caller can update its title.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("subject", subject);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    private void initTitleView() {
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.chat_info_lable));
    }

    private void initGridView() {
        member_GridView = (MemberGridView) findViewById(R.id.member_item_gv);
        chat_info_more_Progress = (ProgressBar) findViewById(R.id.chat_info_more_Progress);
        chatMemberListAdapter = new ChatMemberListAdapter(this, listData);
        member_GridView.setAdapter(chatMemberListAdapter);
        member_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's item type picks the action: 1 adds members, 2 enters removal mode, 3
                // leaves it, 4 expands to all members, 5 collapses, and any other type is a
                // member.
                ChatMemberModel memberModel = listData.get(position);
                if (memberModel.getItemtype() == 1) {
                    // Only cells with a positive userid are real members; action cells are
                    // skipped, so the contact book receives just the current members.
                    ArrayList<Integer> users = new ArrayList<Integer>();
                    for (ChatMemberModel listDatum : listData) {
                        if (listDatum.getUserid() > 0) {
                            users.add(listDatum.getUserid());
                        }
                    }
                    // The after-callback is registered before toContactBook is called, so this
                    // screen finishes once the contact book flow completes.
                    LinkManager.getUserProxy().setAfterCallback(new Callback<Void>() {
                        @Override
                        public void callback(Void result) {
                            ChatInfoActivity.this.finish();
                        }
                    });
                    LinkManager.getUserProxy().toContactBook(ChatInfoActivity.this,
                            ECloudApp.i().getConfigInfo().getGroupMaxMemberNum(),
                            false,
                            users,
                            new CurrentChat(chatid,
                                    users));
                } else if (memberModel.getItemtype() == 2) {
                    // The condition holds only when the grid has more than 5 cells; with exactly 5
                    // or fewer, removal mode stays off and the grid is simply reloaded.
                    if (listData.size() >= 5 && listData.size() != 5) {
                        isDeleteStatus = true;
                        chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
                        controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
                    } else {
                        isDeleteStatus = false;
                        chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
                        controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
                    }
                } else if (memberModel.getItemtype() == 3) {
                    resetMemberView();
                } else if (memberModel.getItemtype() == 4) {
                    // The progress bar is shown before the full reload; it is handed to the
                    // controller, which receives it with each reload.
                    chat_info_more_Progress.setVisibility(View.VISIBLE);
                    controller.reloadGroupMenber(true, isDeleteStatus, chat_info_more_Progress);
                    isAll = true;
                } else if (memberModel.getItemtype() == 5) {
                    controller.reloadGroupMenber(false, isDeleteStatus, chat_info_more_Progress);
                    isAll = false;
                } else {
                    if (isDeleteStatus) {
                        // Removing yourself is refused with a toast; leaving a group goes through
                        // the quit button instead.
                        if (memberModel.getUserid() == userid) {
                            Toast.makeText(ChatInfoActivity.this,
                                    getResources().getString(R.string.Remove_self_not_allowed), Toast.LENGTH_SHORT).show();
                        } else {
                            // The model is stored so the removeMember() screen callback knows
                            // which list entry to remove.
                            removeMember = memberModel;
                            controller.removeMember(memberModel.getUserid());
                        }
                    } else {
                        Intent intent = new Intent(ChatInfoActivity.this,
                                ContactViewActivity.class);
                        intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
                        intent.putExtra("from_tag", "from_chat");
                        startActivityForResult(intent, USER_IFON);
                    }
                }
            }

        });
    }

    /**
     * Leaves removal mode and reloads with the current all/short setting; used by the type-3 cell
     * and by onResume.
     */
    private void resetMemberView() {
        isDeleteStatus = false;
        chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
        controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
    }

    private void initView() {
        addContactName = (TextView) findViewById(R.id.add_contant_name);
        chat_group_rename = (RelativeLayout) findViewById(R.id.chat_group_rename);
        delete_recode_view = (RelativeLayout) findViewById(R.id.delete_recode_view);
        chat_hide_divideLine = findViewById(R.id.chat_hide_divideLine);
        add_contant_divideLine = findViewById(R.id.add_contant_divideLine);
        // Only group chats (chattype 1) get the rename row and the quit button; other types show
        // the person wording for the add-contact row and hide the rename row.
        if (chattype == 1) {
            chat_group_rename.setVisibility(View.VISIBLE);
            if (chattype == 1) {
                chat_group_rename.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatInfoActivity.this, ChatUpdataActivity.class);
                        intent.putExtra("groupid", chatid);
                        intent.putExtra("subject", subject);
                        startActivityForResult(intent, UPDATE_GROUP_SUBJECT);
                    }
                });
                quitButton = (Button) findViewById(R.id.quitButton);
                quitButton.setVisibility(View.VISIBLE);
                quitButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        quitChat();
                    }
                });
            }
            addContactName.setText(getResources().getString(R.string.add_contant_group));
        } else {
            addContactName.setText(getResources().getString(R.string.add_contant_person));
            chat_group_rename.setVisibility(View.GONE);
        }
        new_view = (RelativeLayout) findViewById(R.id.chat_hide_view);
        common_group_view = (RelativeLayout) findViewById(R.id.add_contant_view);
        // Chat type 2 hides the hide-chat and add-contact rows along with their divider lines.
        if (chattype == 2) {
            new_view.setVisibility(View.GONE);
            common_group_view.setVisibility(View.GONE);
            chat_hide_divideLine.setVisibility(View.GONE);
            add_contant_divideLine.setVisibility(View.GONE);
        }
        topButton = (ToggleButton) findViewById(R.id.top_status_view);
        topButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current state, not the new one; the controller reports the result
                // back through setTop.
                controller.changeTop(isTop);
            }
        });
        newNoticeButton = (ToggleButton) findViewById(R.id.hide_status_view);
        newNoticeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.setHideStatus();
            }
        });
        addContactButton = (ToggleButton) findViewById(R.id.add_contact_status_view);
        addContactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests the opposite of the current state; setAddContact later updates both
                // isAdded and the toggle.
                if (isAdded) {
                    controller.addContact(false);
                } else {
                    controller.addContact(true);
                }
            }
        });
        check_recode_view = (RelativeLayout) findViewById(R.id.check_recode_view);
        check_recode_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controller.checkRecord();
            }

        });
        delete_recode_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeChat();
            }
        });
        group_name_tv = (TextView) findViewById(R.id.group_name_tv);
        // An empty or null subject shows the "no name" text instead of a blank title.
        if (TextUtils.isEmpty(subject)) {
            group_name_tv.setText(getResources().getString(R.string.no_name));
        } else {
            group_name_tv.setText(subject);
        }
    }

    protected void removeChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.empty_all_chat));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indeterminate progress dialog cannot be cancelled; it stays up until the
                // controller calls dismissProgress.
                progressDialog = ProgressDialog
                        .show(ChatInfoActivity.this,
                                null,
                                getResources().getString(R.string.cleaning_records),
                                true, false);
                dialog.dismiss();
                controller.removeChat();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    private void quitChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.delete_and_exit));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only confirmation triggers the quit; the controller then calls quitGroup() to
                // close this screen.
                controller.quitGroup();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen always leaves removal mode so member clicks open profiles again.
        if (isDeleteStatus) {
            resetMemberView();
        }
        chatMemberListAdapter.notifyDataSetChanged();
        // Refreshes the add-contact state, since it may have changed on another screen.
        controller.checkContant();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover a destroy that happens before onCreate finished building these
        // objects.
        if (null != chatMemberListAdapter) {
            chatMemberListAdapter.onDestory();
        }
        if (null != controller) {
            controller.onDestroy();
        }
        getContentResolver().unregisterContentObserver(albumDownListener);
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public List<ChatMemberModel> getListData() {
        return listData;
    }

    @Override
    public void updateGridView() {
        // The grid is hidden and shown again around the notification, the same sequence
        // removeMember uses.
        member_GridView.setVisibility(View.GONE);
        chatMemberListAdapter.notifyDataSetChanged();
        member_GridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        // progressDialog exists only after the user confirmed clearing records, so it may still be
        // null here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is routed through back() so the subject result is set before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private ChatMemberModel removeMember;
    @Override
    public void setHideStatusView(int hideStatus, boolean flag) {
        // Hide status 1 unchecks the toggle; any other value checks it.
        if (hideStatus == 1) {
            newNoticeButton.setChecked(false);
        } else {
            newNoticeButton.setChecked(true);
        }
    }

    @Override
    public void setTitle(String title) {
        setTopTitle(title);
    }

    @Override
    public void removeMember() {
        // Nothing happens if the stored model is no longer in the list. Example: 5 members plus 3
        // placeholders make 8 cells; removing one leaves 7, the loop drops the 3 trailing type-3
        // cells, count is 4, the title reads "(4)", mod is 0 and 4 placeholders are added, giving
        // 8. The loop stops at index 1, so the first cell is never dropped.
        if (listData.remove(removeMember)) {
            // drop trailing placeholder cells, then pad the grid to full rows of 4
            int count = listData.size()-1;
            for (int i=count; i>0; i--){
                if (listData.get(i).getItemtype() == 3){
                    listData.remove(i);
                }else {
                    break;
                }
            }
            count = listData.size();
            setTopTitle(getResources().getString(R.string.chat_info_lable) + String.format("(%d)", count));
            int mod = count % 4;
            int addCount = 4 - mod;
            // A single placeholder instance is added several times; placeholders carry no member
            // data.
            ChatMemberModel memberModel = new ChatMemberModel();
            memberModel.setItemtype(3);
            for (int i=0; i<addCount; i++){
                listData.add(memberModel);
            }
            member_GridView.setVisibility(View.GONE);
            chatMemberListAdapter.notifyDataSetChanged();
            member_GridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void quitGroup() {
        // Sends "finish" so the caller closes too once the group has been left.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("finish", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on the main thread, so the adapter can be refreshed directly when the album observer
     * posts a message.
     */
    private Handler albumUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            chatMemberListAdapter.notifyDataSetChanged();
        }

    };


    @Override
    public void setAddContact(boolean isAdd, boolean flag) {
        // The toggle and isAdded are updated together so the next click requests the opposite
        // state.
        addContactButton.setChecked(isAdd);
        isAdded = isAdd;
        if (flag) {
            if (chattype != 1
                    && chattype == 0
                    && isAdded){
            }
        }
    }

    @Override
    public void setTop(boolean istop) {
        // Keeps isTop and the toggle in step, so the next changeTop call passes the state the user
        // currently sees.
        isTop = istop;
        topButton.setChecked(istop);
    }
}
