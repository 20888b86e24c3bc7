/*
 * Lets the user pick a conversation to forward pending content to: a batch of chat messages, a
 * batch of file maps, or a single file described by value, filesize, name and url, which may also
 * arrive as a file URI shared from another app. onCreate reads that payload from the launching
 * intent, sends the user to login when a share arrives before the app has started, and fills the
 * list with recent chats through LoadChatTask. Searching replaces the list with organization
 * members through QueryTask. A list tap, a chat created from the contact book, and a chat returned
 * to onActivityResult all end in showForwardDialog, whose confirm button hands the payload to
 * ChatActivity and finishes this screen. Cloud saving runs in YunOperator on a worker thread and
 * reports back through the YunOperatorListener methods, which switch to the UI thread.
 */
package com.ralnozo.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.LoginActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.ChatListView;
import com.ralnozo.ecloud.im.activity.adapter.ForwardAdapter;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.method.Callback2;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.ConstantModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.OrganizationScreen;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;
import com.ralnozo.ecloud.utils.L;
import com.ralnozo.ecloud.utils.YunOperatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发
 */
public class ForwardActivity extends BaseActivity implements OrganizationScreen, View.OnClickListener,
        AdapterView.OnItemClickListener, YunOperatorUtil.YunOperatorListener {

    public static final String TAG = "ForwardActivity";
    private OrganizationDAO dao;
    /**
     * Messages to forward as one batch; when non-null, showForwardDialog attaches this ahead of
     * batch_files and the single-file fields.
     */
    private ArrayList<ChatContentModel> forwardList;
    private ProgressDialog progressDialog;
    private EditText searchText;

    /**
     * contentType, filesize, value, name and url make up the single-file payload, sent to
     * ChatActivity only when neither batch is set; onCreate fills them from intent extras or from
     * a shared file.
     */
    private int contentType;
    private int filesize;

    private String value;

    private String name;

    private String url;

    private TextView searchBtn;
    /**
     * The adapter's backing list; LoadChatTask and onQueryResult both clear and refill this same
     * list and then notify the adapter, so the adapter never needs a new list.
     */
    private List<ChatModel> listData = new ArrayList<ChatModel>();

    private ForwardAdapter forwardAdapter;

    private ChatListView forwardView;
    private FrameLayout newChatView;
    private FrameLayout saveToCloud;
    private ArrayList<HashMap<String, Object>> batch_files = null;

    YunOperatorUtil yunUtil = null;
    /**
     * Cached cloud token; YunOperator treats it as missing when it is empty or the text null.
     */
    private String yunToken = "";

    private QueryTask queryTask = null;

    /**
     * Receives the type and id of a chat created from the contact book. When the store has no
     * model, or one without id or subject, a new model is built: for type 0 the id is parsed as a
     * user id to get the name, and when that gives nothing the stored member-name string is used
     * with its last character dropped. For type 0 the id must be numeric or Integer.valueOf
     * throws.
     */
    private Callback2<Integer, String> callback = new Callback2<Integer, String>() {
        public void callback(Integer type, String chatId) {

            int chattype = type.intValue();

            ChatModel chatModel = ChatDAO.getInstance().getChatModel(chatId,
                    userid);

            L.test(new Gson().toJson(chatModel));

            if (chatModel == null || TextUtils.isEmpty(chatModel.getChatid())
                    || TextUtils.isEmpty(chatModel.getSubject())) {

                chatModel = new ChatModel();
                UserInfo usr = null;
                if (type.intValue() == 0) {
                    usr = LinkManager.getUserProxy().getUserInfo(
                            ForwardActivity.this, Integer.valueOf(chatId));
                }

                String temp = usr == null ? null : usr.getUserName();
                if (TextUtils.isEmpty(temp)) {
                    temp = ChatDAO.getInstance().getChatMemberName(chatId);
                    if (!TextUtils.isEmpty(temp)) {
                        // The empty check above keeps this from calling substring with a negative
                        // end; a name string of length 5 keeps its first 4 characters.
                        temp = temp.substring(0, temp.length() - 1);
                    }
                }

                chatModel.setSubject(temp);
                chatModel.setChattype(chattype);
            }
            // Set in both branches so the dialog always gets the id that was passed in.
            chatModel.setChatid(chatId);

            showForwardDialog(chatModel);
        }
    };

    /**
     * Runs once cloud authorization reports back, then uploads the current single file as type 2,
     * which skips the token check in YunOperator.
     */
    private BroadcastReceiver yunOauthBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action checked here is the one the receiver is registered for.
            if (intent != null
                    && "com.wanda.ecloud.im.yunoauth".equals(intent.getAction())) {

                ChatContentModel model = new ChatContentModel();
                model.setAttachment(value);
                model.setAttachmentName(name);

                String temp = "";
                new YunOperator(temp, 2, model).start();
            }
        }
    };

    /**
     * Looks up every view by id, so it must run after setContentView; onCreate also calls
     * initHeader just before it.
     */
    private void initView() {

        setTopTitle(getResources().getString(R.string.select));
        hiddenFunctionButton();

        // 创建讨论组
        newChatView = (FrameLayout) findViewById(R.id.new_chat_view);
        newChatView.setOnClickListener(this);

        // 保存到云盘
        saveToCloud = (FrameLayout) findViewById(R.id.save_to_cloud);
        saveToCloud.setOnClickListener(this);

        forwardView = (ChatListView) findViewById(R.id.forward_list_view);
        forwardAdapter = new ForwardAdapter(this, listData);
        forwardView.setAdapter(forwardAdapter);
        forwardView.setOnItemClickListener(this);

        searchBtn = (TextView) findViewById(R.id.search_button);
        searchBtn.setOnClickListener(this);

        searchText = (EditText) findViewById(R.id.et_search);
        searchText.addTextChangedListener(new TextWatcher() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lone newline, such as Enter pressed in an empty field, is wiped and nothing
                // else happens.
                if (s.toString().equals("\n")) {
                    searchText.setText("");
                    return;
                }

                // Blank or whitespace-only text disables the search button and greys it.
                if (s.length() == 0 || s.toString().trim().length() == 0) {
                    searchBtn.setEnabled(false);
                    searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
                    return;
                }

                if (s.length() > 0) {
                    String s1 = s.toString();
                    // temp is the text from the change start to the end; when
                    // ConstantModel.isSymbol returns false the field is reset to the text before
                    // start, which undoes the edit and puts the cursor back there.
                    String temp = s1.substring(start);

                    if (!ConstantModel.isSymbol(temp)) {
                        searchText.setText(s1.substring(0, start));
                        searchText.setSelection(start);
                    } else {
                        // 回车搜索
                        if (temp.equals("\n")) {
                            searchText.setText(s1.substring(0, start));
                            searchText.setSelection(start);

                            if (s1.substring(0, start).length() >= 2
                                    && !ECloudApp.i().isLoginAndWait) {

                                queryTask = new QueryTask();
                                queryTask.SetHandle(queryTask);
                                queryTask.execute(searchText.getText().toString().trim());
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}

        });
    }

    /**
     * Builds a confirmation dialog whose title shows the target's icon and subject. Confirming
     * starts ChatActivity with exactly one payload and finishes this screen with RESULT_OK;
     * cancelling just closes the dialog.
     */
    private void showForwardDialog(final ChatModel chatModel) {

        View titilView = View.inflate(this, R.layout.im_forward_dialog, null);

        ImageView userIconView = (ImageView) titilView.findViewById(R.id.iv_user_icon);
        ImageView leaveIcoView = (ImageView) titilView.findViewById(R.id.iv_leave_ico);
        leaveIcoView.setVisibility(View.GONE);
        TextView userNameView = (TextView) titilView.findViewById(R.id.tv_user_name);
        userNameView.setText(chatModel.getSubject());

        // Types 1 and 2 get a composite icon built from member lists: type 2 loads them with
        // loadFGroupMember, type 1 with loadChatMember. If no bitmap can be built, the default
        // group image is shown.
        if (chatModel.getChattype() == 1 || chatModel.getChattype() == 2) {
            ArrayList<ChatMemberModel> listChatMember;

            if (chatModel.getChattype() == 2) {
                listChatMember = new ArrayList<ChatMemberModel>(); // 固定群
                // 读取固定群成员
                ChatDAO.getInstance().loadFGroupMember(chatModel.getChatid(), listChatMember);
            } else {
                listChatMember = ChatDAO.getInstance().loadChatMember(
                        chatModel.getChatid());
            }

            Bitmap bitmap = ImageUtil.createCGroupIcon(listChatMember,
                    ECloudApp.i());
            if (bitmap != null) {
                bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                userIconView.setImageBitmap(bitmap);

            } else {
                userIconView.setImageResource(R.drawable.group_default);
            }
        }

        if (chatModel.getChattype() == 0) {
            // For type 0 the chat id is the user id and must parse as an int, or parseInt throws.
            int userid = Integer.parseInt(chatModel.getChatid());

            int logintype = app.getUserLogintype(Integer.valueOf(userid));
            int onlinetype = app.getUserOnLineType(Integer.valueOf(userid));

            // 显示头像
            Bitmap icon = FileHelper.readUserAlbum(userid, 90, 120, 1);

            if (icon != null) {
                // Online types 0 and 3 show the stored photo in grey before its corners are
                // rounded.
                if (onlinetype == 0 || onlinetype == 3) {
                    icon = ImageUtil.getGray(icon);
                }
                icon = ImageUtil.toRoundCorner(icon, 10);
                userIconView.setImageBitmap(icon);
            }

            // With no stored photo, the status icon chosen from the user id and sex is shown
            // instead.
            if (icon == null) {
                int resId = ImageUtil.getUserStatusRes(userid, chatModel.getSex());
                userIconView.setImageResource(resId);
            }

            if (onlinetype == 2) {
                leaveIcoView.setVisibility(View.GONE);
                leaveIcoView.setImageResource(R.drawable.state_leave);
            } else if (logintype == 1 || logintype == 2) {
                leaveIcoView.setImageResource(R.drawable.state_phone);
                leaveIcoView.setVisibility(View.GONE);
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCustomTitle(titilView);

        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                          int which) {

                        dialog.dismiss();
                        Intent intent = new Intent(ForwardActivity.this,
                                ChatActivity.class);

                        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse a ChatActivity already in
                        // the task and close the activities above it, rather than opening another
                        // copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("contentType", contentType);
                        intent.putExtra("chatid", chatModel.getChatid());
                        intent.putExtra("chattype", chatModel.getChattype());
                        intent.putExtra("subject", chatModel.getSubject());

                        // Only one payload is attached, in this order: message batch, then file
                        // batch, then the single-file fields; a batch field is set to null once it
                        // has been attached.
                        if (forwardList != null) {
                            Log.i("ln", "转发界面contentType:" + contentType + " chatid:"
                                    + chatModel.getChatid() + " chattype:" + chatModel.getChattype());
                            intent.putExtra("msgs_batch_forward", forwardList);
                            forwardList = null;
                        } else if (batch_files != null) {
                            intent.putExtra("batch_forward", batch_files);
                            batch_files = null;
                        } else {
                            intent.putExtra("value", value);
                            intent.putExtra("filesize", filesize);
                            intent.putExtra("name", name);
                            intent.putExtra("url", url);
                        }

                        startActivity(intent);

                        // Sends RESULT_OK with result 0 to any caller that started this screen for
                        // a result.
                        Intent data = new Intent();
                        data.putExtra("result", 0);
                        setResult(Activity.RESULT_OK, data);

                        finish();
                    }
                });

        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A data URI on the intent is a shared file; its decoded text becomes sharePath. If the
        // app has not started, the path is stored in preferences and login is shown. On a later
        // launch with no data, a stored path is read back and removed, so it is used once.
        SharedPreferences setup = getSharedPreferences(getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);

        String uri = getIntent().getDataString();
        String sharePath = Uri.decode(uri);

        if (!TextUtils.isEmpty(sharePath)) {
            // 登录状态
            boolean mStarted = setup.getBoolean("started", false);

            // Clearing the data stops this share from being handled again from the same intent.
            getIntent().setData(Uri.parse(""));

            // 登录界面
            if (!mStarted) {
                setup.edit().putString("sharePath", sharePath).commit();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            if (!TextUtils.isEmpty(setup.getString("sharePath", ""))) {
                sharePath = setup.getString("sharePath", "");
                setup.edit().remove("sharePath").commit();
            }
        }

        setContentView(R.layout.im_forward);

        contentType = getIntent()
                .getIntExtra("contentType", 0);

        // Both batch extras are read when present; the single-file extras are read only when there
        // is no file batch.
        if (getIntent().hasExtra("msgs_batch_forward")) {
            forwardList = (ArrayList<ChatContentModel>) getIntent()
                    .getSerializableExtra("msgs_batch_forward");
        }

        if (getIntent().hasExtra("batch_forward")) {
            batch_files = (ArrayList<HashMap<String, Object>>) getIntent()
                    .getSerializableExtra("batch_forward");
        } else {
            value = getIntent().getStringExtra("value");
            filesize = getIntent().getIntExtra("filesize", 0);
            name = getIntent().getStringExtra("name");
            url = getIntent().getStringExtra("url");
        }

        initHeader();
        initView();

        // A shared path that resolves inside the app's own data directory is dropped, so only
        // files from outside it are taken.
        if (!TextUtils.isEmpty(sharePath)
                && isInAppDataDir(stripFileScheme(sharePath))) {
            sharePath = null;
        }

        // A shared file replaces any extras: contentType becomes 4, and the size and name come
        // from the file itself, with the long length narrowed to int.
        if (!TextUtils.isEmpty(sharePath)) {
            contentType = 4;
            value = stripFileScheme(sharePath);
            File temp = new File(value);
            filesize = (int) temp.length();
            name = temp.getName();
            url = "";
            // yunUtil is created only when there is a shared file; YunOperator and the
            // authorization receiver both use it.
            yunUtil = new YunOperatorUtil(this);

            saveToCloud.setVisibility(View.GONE);

        } else {
            saveToCloud.setVisibility(View.GONE);
        }

        // Registered on every create and unregistered in onDestroy.
        registerReceiver(yunOauthBroadCast,
                new IntentFilter("com.wanda.ecloud.im.yunoauth"));

        // Loads recent chats for the current userid off the UI thread.
        new LoadChatTask().execute(userid);
    }

    private static String stripFileScheme(String path) {
        int index = path.indexOf("file://");
        return index < 0 ? path : path.substring(index + "file://".length());
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the prefix
     * test. Adding the separator stops a sibling such as /data/data/pkgx/f from matching
     * /data/data/pkg. If either path cannot be resolved the answer is true, so that share is
     * dropped.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reads recent chats on a background thread and swaps them into listData on the UI thread.
     */
    private class LoadChatTask extends AsyncTask<Integer, Void, ArrayList<ChatModel>> {

        @Override
        protected ArrayList<ChatModel> doInBackground(Integer... params) {
            ArrayList<ChatModel> list = new ArrayList<ChatModel>();

            ChatDAO.getInstance().loadRecentChat(list, params[0].intValue());

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatModel> result) {
            listData.clear();
            listData.addAll(result);
            forwardAdapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_chat_view:
                // The callback is registered before the contact book opens so the created chat
                // comes back here; the member limit comes from the app config.
                LinkManager.getUserProxy().setCreateCallback(callback);
                LinkManager.getUserProxy().toContactBook(this,
                        ECloudApp.i().getConfigInfo()
                                .getGroupMaxMemberNum(), false, null);
                break;

            case R.id.save_to_cloud:
                ChatContentModel chatContentModel = new ChatContentModel();
                chatContentModel.setAttachment(value);
                chatContentModel.setAttachmentName(name);
                app.setBackName(TAG);
                // The dialog cannot be cancelled and stays up until onOperatorSuccess or
                // onOperatorFail dismisses it; the upload starts as type 0 with an empty code.
                progressDialog = ProgressDialog.show(
                        this, null,
                        getResources().getString(R.string.uploading),
                        true, false);
                String temp = "";
                new YunOperator(temp, 0, chatContentModel).start();

                break;
            case R.id.search_button:
                // Hides the keyboard and searches the trimmed text; unlike Enter in the field,
                // there is no two-character minimum.
                if (!ECloudApp.i().isLoginAndWait) {
                    // 强制收起键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            searchText.getWindowToken(), 0);

                    queryTask = new QueryTask();
                    if (queryTask != null) {
                        queryTask.SetHandle(queryTask);
                        queryTask.execute(searchText.getText().toString().trim());
                    }
                }
                break;
        }
    }

    /**
     * Any RESULT_OK is read as a chosen chat, so data must not be null. A missing subject is
     * filled from the stored member names with the last character dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            int chattype = data.getIntExtra("chattype", 0);
            String chatid = data.getStringExtra("chatid");
            String subject = data.getStringExtra("subject");

            ChatModel model = new ChatModel();
            model.setSubject(subject);
            model.setChatid(chatid);

            if (TextUtils.isEmpty(subject)) {
                subject = ChatDAO.getInstance().getChatMemberName(chatid);
                if (!TextUtils.isEmpty(subject)) {
                    model.setSubject(subject.substring(0, subject.length() - 1));
                }
            }

            model.setChattype(chattype);

            showForwardDialog(model);
        }
    }

    /**
     * Turns each search hit into a ChatModel built from its id, element type, title and sex, then
     * replaces the whole list with them.
     */
    @Override
    public void onQueryResult(ArrayList<DeptElement> rows) {
        List<ChatModel> listData2 = new ArrayList<ChatModel>();
        for (DeptElement deptElement : rows) {
            ChatModel chatModel = new ChatModel();
            chatModel.setChatid(String.valueOf(deptElement.getId()));
            chatModel.setContenttype(deptElement.getElementType());
            chatModel.setSubject(deptElement.getTitle());
            chatModel.setSex(deptElement.getSex());
            listData2.add(chatModel);
        }
        listData.clear();
        listData.addAll(listData2);
        forwardAdapter.notifyDataSetChanged();
    }

    /**
     * The other OrganizationScreen callbacks do nothing here, and getUiScreen returns null.
     */
    @Override
    public void notifyUserStatus(Map rows) {

    }

    @Override
    public void removeFreqContact(DeptElement element) {

    }

    @Override
    public void removeFreqDept(DeptElement element) {

    }

    @Override
    public Object getUiScreen() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        ChatModel chatModel = listData.get(position);
        showForwardDialog(chatModel);
    }

    /**
     * Called from the upload thread; params must hold file_id as a decimal number or Long.valueOf
     * throws. The dialog work is posted to the UI thread.
     */
    @Override
    public void onOperatorSuccess(Map<String, String> params) {
        Long file_id = Long.valueOf(params.get("file_id"));
        final String message = name
                + getResources().getString(R.string.save_cloud_success);
        if (file_id != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showMessageDialog(message);
                }
            });
        }
    }

    private void showMessageDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.custom_hint_notice));
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                          int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Type 3 leaves the progress dialog showing; any other type dismisses it and shows the failure
     * message on the UI thread.
     */
    @Override
    public void onOperatorFail(int type) {

        if (type != 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showMessageDialog(app.getResources().getString(
                            R.string.save_cloud_failed));
                }
            });
        }
    }

    /**
     * Worker thread for cloud upload, with parameters taken from the model's name, attachment and
     * id. Type 0 first makes sure there is a token, fetching one with code and starting
     * authorization when that fails; type 2, used by the authorization receiver, uploads straight
     * away.
     */
    private class YunOperator extends Thread {

        private String code = "";// authorize code
        private int type = -1;// 保存云盘0，授权后上传2
        private ChatContentModel model;
        Map<String, String> temp_params = null;

        public YunOperator(String code, int type,
                           ChatContentModel model) {
            this.code = code;
            this.type = type;
            this.model = model;

            temp_params = new HashMap<String, String>();
            temp_params.put("filename", model.getAttachmentName());
            temp_params.put("attachment", model.getAttachment());
            temp_params.put("id", "" + model.getId());
        }

        @Override
        public void run() {
            super.run();
            switch (type) {
                case 0:
                    // If no token can be fetched, yunOauth starts authorization and the thread
                    // ends; the upload resumes when the authorization broadcast arrives.
                    if (TextUtils.isEmpty(yunToken) || "null".equals(yunToken)) {
                        // 未完成授权操作
                        yunToken = yunUtil.getYunToken(getApplicationContext(), code);
                        if (TextUtils.isEmpty(yunToken) || "null".equals(yunToken)) {
                            yunUtil.yunOauth(getApplicationContext());
                            return;
                        } else {
                            yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
                            return;
                        }
                    } else {
                        yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
                    }
                    break;
                case 2:
                    yunUtil.upLoadFileToYun(getApplicationContext(), temp_params);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks the search by the first character: digits and ASCII letters call searchmember with 1,
     * characters in the CJK range call it with 3, and anything else gives an empty list. The
     * result reaches onQueryResult only if the task was not cancelled.
     */
    private class QueryTask extends AsyncTask<String, Void, ArrayList<DeptElement>> {

        private QueryTask mQueryTask = null;

        public void SetHandle(QueryTask queryTask) {
            mQueryTask = queryTask;
        }

        @Override
        protected ArrayList<DeptElement> doInBackground(String... params) {
            String searchText = params[0];
            ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();

            if (searchText.length() == 0) {
                return searchList;
            }

            if (Character.isDigit(searchText.charAt(0))) {
                dao = OrganizationDAO.getInstance();
                dao.searchmember(1, searchText, searchList);
            } else if (isLetter(searchText.charAt(0))) {
                if (ECloudApp.i().GetCurrnetLang() == 0) {
                    dao = OrganizationDAO.getInstance();
                    dao.searchmember(1, searchText, searchList);
                } else {
                    dao = OrganizationDAO.getInstance();
                    dao.searchmember(1, searchText, searchList);
                }
            } else if (isChinese(searchText)) {
                dao = OrganizationDAO.getInstance();
                dao.searchmember(3, searchText, searchList);
            }

            // Empty input already returned above, so every hit here is marked to show its
            // department.
            if (searchText.length() > 0) {
                for (DeptElement elem : searchList) {
                    elem.setShowUserDept(true);
                }
            } else {
                for (DeptElement elem : searchList) {
                    elem.setShowUserDept(false);
                }
            }

            return searchList;
        }

        @Override
        protected void onPostExecute(ArrayList<DeptElement> result) {
            if (!isCancelled()) {
                onQueryResult(result);
            }
        }
    }

    /**
     * Matches ASCII letters only; accented Latin letters fall through to the CJK check.
     */
    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Checks only the first character: "张三" passes and "a张" does not. An empty string makes charAt
     * throw.
     */
    public static boolean isChinese(String c) {
        if (c.charAt(0) >= 0x4E00 && c.charAt(0) <= 0x9FBB)// 4E00汉字区间开始 9FBB汉字区间结束
        {
            return true;
        }
        return false;

    }

    /**
     * Unregisters the receiver and clears the create callback so contact-book results no longer
     * reach this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(yunOauthBroadCast);
        LinkManager.getUserProxy().setCreateCallback(null);
        super.onDestroy();
    }

}
