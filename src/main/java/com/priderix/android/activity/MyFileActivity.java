/*
 * Shows the current user's stored files by merging FileDao records with downloaded chat
 * attachments from ChatDAO, newest first, and lets the user open, select, forward, delete or hand
 * back selected files. The "type" intent extra sets the mode: edit (browse, toggle selection,
 * batch forward or delete), send (return "path&&name" strings) or put (one selection, return
 * paths). Selection is kept per row position in the adapter's isSelected map and gathered into
 * dlist before each action. The select flag decides whether tapping a row toggles its checkbox or
 * opens the file.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.R;
import com.priderix.android.adapter.MyFileAdapter;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.FileDao;
import com.priderix.android.model.FileType;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.FileUtil;
import com.priderix.android.utility.IntentUtil;
import com.ralnozo.ecloud.im.activity.ForwardActivity;
import com.ralnozo.ecloud.model.ChatFileModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyFileActivity extends BaseSwipeActivity {
    public static final String TAG = "MyFileActivity";
    public static final String TYPE = "type";

    private ListView listView;
    private MyFileAdapter adapter;
    private List<FileModel> list;
    private List<FileModel> dlist;
    private FileDao dao;
    private RelativeLayout redact, send_file, del_file;
    private TextView file_null;
    /**
     * The initial value is always replaced in init by the intent extra, which defaults to
     * TYPE_SEND when absent.
     */
    public int type = 1;//默认为编辑

    public static final int TYPE_REDACT = 1;
    public static final int TYPE_SEND = 2;
    public static final int TYPE_PUT = 3;
    /**
     * ListView 条目的点击事件
     */
    private boolean select;
    /**
     * In selection mode a tap flips the row's checkbox and stores the new state under its
     * position; otherwise the tapped file is opened according to its extension.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            MyFileAdapter.ViewHolder holder = (MyFileAdapter.ViewHolder) view.getTag();
            if (select) {
                // Put mode keeps at most one row selected: every other checked position is cleared
                // before the tap is applied, so if row 1 is checked and row 3 is tapped, row 1
                // ends unchecked and row 3 checked. notifyDataSetChanged redraws the cleared rows.
                if (type == TYPE_PUT) {
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        // The map value is unboxed, so every position below the list size needs an
                        // entry in isSelected.
                        if (adapter.getIsSelected().get(i) && i != position) {
                            adapter.getIsSelected().put(i, false);
                        }
                    }
                    holder.cBox.toggle();
                    adapter.getIsSelected().put(position, holder.cBox.isChecked());
                    adapter.notifyDataSetChanged();
                } else {
                    // No redraw is needed here because the tapped row's own checkbox already shows
                    // the new state.
                    holder.cBox.toggle();

                    // 记录每个条目是否被选择
                    adapter.getIsSelected().put(position, holder.cBox.isChecked());
                }


            } else {
                FileModel model = (FileModel) list.get(position);
                String suffix = "";

                // The suffix is the text after the last dot, so "report.v2.PDF" gives "PDF",
                // lowercased to "pdf"; a name with no dot passes an empty suffix.
                if (model.file_name.contains(".")) {
                    suffix = model.file_name.substring(model.file_name
                            .lastIndexOf(".") + 1);
                }

                openFile(suffix.toLowerCase(), model.file_path);
            }
        }

    };

    /**
     * 所有的点击事件
     */
    View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns without acting when isDoubleClick reports true for this view id.
            if (isDoubleClick(v.getId()))
                return;
            switch (v.getId()) {
                // The header's right button runs the action of the current mode.
                case R.id.head_tv_right://编辑／转发／多选
                    switch (type) {
                        case TYPE_REDACT:
                            redact();
                            break;
                        case TYPE_SEND:
                            send();
                            break;
                        case TYPE_PUT:
                            putFile();
                            break;
                    }
                    break;

                // 转发事件
                case R.id.send_file:
                    send();
                    break;

                // 批量删除事件
                case R.id.del_file:
                    // Batch delete runs only when the adapter has rows.
                    if (adapter.getList().size() > 0) {
                        delColl();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        isNeedLogin = false;
        // init must come first, since initData uses dao, file_null and listView, which init
        // assigns.
        init();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        list = new ArrayList<FileModel>();
        List<FileModel> dlList = new ArrayList<>();
        list = dao.queryFileAll(Constants.loginInfo.userID);

        // Records whose file is gone from storage are deleted from FileDao and collected; they are
        // removed from list after the loop because removing inside a for-each would throw
        // ConcurrentModificationException.
        for (FileModel f : list) {
            File file = new File(f.file_path);
            if (!file.exists()) {
                dlList.add(f);
                dao.delete(f);
            }
        }

        list.removeAll(dlList);

        List<ChatFileModel> listFileChats = new ArrayList<ChatFileModel>();
        Contact contact = new ContactDao(app).queryUserIdData(Constants.loginInfo.userID);
        // Chat attachments are loaded by the current user's imkey; only downloaded ones whose file
        // exists are turned into rows, and downloaded ones whose file is missing have their record
        // deleted.
        listFileChats = ChatDAO.getInstance().loadChatFile(contact.imkey);
        for (ChatFileModel chatFileModel : listFileChats) {
            if (chatFileModel.isDownload()) {
                File file = new File(chatFileModel.getFilePath());
                if (file.exists()) {
                    ChatModel model = ChatDAO.getInstance().getChatModel(chatFileModel.getChatid(), contact.imkey);
                    FileModel fileModel = new FileModel();
                    // The chat file id is kept in _id so delColl can delete the record through
                    // ChatDAO.
                    fileModel._id = chatFileModel.getId();
                    // The long literal makes the product long even if getSenderTime returns int,
                    // so 1,700,000,000 becomes 1,700,000,000,000 instead of overflowing.
                    fileModel.downloadTime = chatFileModel.getSenderTime() * 1000L;
                    fileModel.file_path = chatFileModel.getFilePath();
                    fileModel.file_name = chatFileModel.getFileName();
                    fileModel.file_size = chatFileModel.getFileSize();
                    fileModel.source = model.getSubject();
                    // sourceType 1 marks a row as a chat attachment; delColl uses it to choose
                    // ChatDAO over FileDao.
                    fileModel.sourceType = 1;
                    list.add(fileModel);
                } else {
                    //从下载完成变成下载失败一定是sdcard中的文件被删除了，此时就应该要删除数据库记录提高查询效率
                    ChatDAO.getInstance().deleteChatFile(chatFileModel.getId());
                }
            }
        }

        // Sorts by downloadTime descending, then by file_size descending. With equal times and
        // sizes 500 (lhs) and 200 (rhs), 200 - 500 = -300 gives -1, so the larger file comes
        // first. Long.signum turns the long difference into an int without a truncating cast.
        Collections.sort(list, new Comparator<FileModel>() {
            @Override
            public int compare(FileModel lhs, FileModel rhs) {
                long i = rhs.downloadTime - lhs.downloadTime;
                if (i == 0)
                    i = rhs.file_size - lhs.file_size;
                return Long.signum(i);
            }
        });

        if (list == null || list.size() == 0) {
            file_null.setVisibility(View.VISIBLE);
        } else {
            file_null.setVisibility(View.GONE);
        }

        adapter = new MyFileAdapter(this, list, select);

        // The adapter is attached only when there are rows; with none, only the empty placeholder
        // is visible.
        if (adapter.getList().size() > 0) {
            listView.setAdapter(adapter);
        }

    }

    /**
     * 初始化成员变量，并且加入监听
     */
    private void init() {
        dlist = new ArrayList<FileModel>();
        dao = new FileDao(this);

        type = getIntent().getIntExtra(TYPE, 2);
        setHeadTitle(getString(R.string.me_file));
        setHeadBackBtn();
        // Send and put start in selection mode; edit starts in browse mode until the header button
        // is tapped.
        switch (type) {
            case TYPE_REDACT:
                select = false;
                setHeadRightText(getString(R.string.collect_redact));
                break;
            case TYPE_SEND:
                select = true;
                setHeadRightText(getString(R.string.text_send));
                break;
            case TYPE_PUT:
                select = true;
                setHeadRightText(getString(R.string.text_send));
                break;
        }
        tv_right.setTextColor(getResources().getColor(R.color.bottom_text_s));
        redact = (RelativeLayout) findViewById(R.id.file_redact);
        send_file = (RelativeLayout) findViewById(R.id.send_file);
        del_file = (RelativeLayout) findViewById(R.id.del_file);
        file_null = (TextView) findViewById(R.id.file_null);
        tv_right.setOnClickListener(l);
        send_file.setOnClickListener(l);
        del_file.setOnClickListener(l);

        listView = (ListView) findViewById(R.id.lv_file);
        listView.setOnItemClickListener(listener);
    }

    /**
     * 转发的功能
     */
    private void send() {
        // dlist is rebuilt from the current selection each time, so selections from earlier calls
        // are not carried over.
        dlist.clear();
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getIsSelected().get(i)) {
                dlist.add(adapter.getList().get(i));
            }
        }

        if (dlist.size() > 0) {
            // 文件转发
            if (type == TYPE_REDACT) {
                ArrayList<HashMap<String, Object>> batch_files = new ArrayList<>();

                for (FileModel fm : dlist) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("value", fm.file_path);
                    map.put("filesize", fm.file_size);
                    map.put("name", fm.file_name);
                    map.put("filepath", fm.file_path);
                    batch_files.add(map);
                }
                if (batch_files.size() >= 1) {
                    Intent intent = new Intent(this, ForwardActivity.class);
                    intent.putExtra("contentType", 4);
                    intent.putExtra("batch_forward", batch_files);
                    startActivityForResult(intent, 1002);
                }

                // 文件上传文件传递
            } else if (type == TYPE_SEND) {
                List<String> paths = new ArrayList<String>();
                for (int i = 0; i < dlist.size(); i++) {
                    FileModel model = dlist.get(i);
                    // Path and name are joined with "&&" into one string for the caller to split.
                    paths.add(model.file_path + "&&" + model.file_name);
                }
                Intent intent = new Intent();
                // The cast holds because paths was created as an ArrayList.
                intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else {
            // With nothing selected, a dialog asks the user to choose a file.
            showConfirmDialog("请选择文件");
        }
    }

    /**
     * Returns the selected files' paths alone under "file_path" and closes; unlike send, it does
     * not append names.
     */
    public void putFile() {
        dlist.clear();
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getIsSelected().get(i)) {
                dlist.add(adapter.getList().get(i));
            }
        }
        if (dlist.size() > 0) {
            List<String> paths = new ArrayList<String>();
            for (int i = 0; i < dlist.size(); i++) {
                FileModel model = dlist.get(i);
                paths.add(model.file_path);
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("file_path", (ArrayList<String>) paths);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showConfirmDialog("请选择文件");
        }
    }

    /**
     * 是否编辑条目
     */
    public void redact() {

        // Toggles edit mode only when there are rows; dlist is replaced with a fresh list on each
        // toggle.
        if (adapter.getList().size() > 0) {
            dlist = new ArrayList<FileModel>();
            // The header text itself holds the mode: while it reads the edit label, tapping enters
            // selection and shows the bottom bar; otherwise it leaves selection, hides the bar and
            // restores the edit label. The two strings must stay distinct.
            if (tv_right.getText().toString().equals(getString(R.string.collect_redact))) {
                tv_right.setText(getString(R.string.text_done));
                redact.setVisibility(View.VISIBLE);
                select = true;
                adapter.setSelect(true);
                adapter.notifyDataSetChanged();
                adapter.initDate();
            } else {
                dlist.clear();
                redact.setVisibility(View.GONE);
                tv_right.setText(getString(R.string.collect_redact));
                select = false;
                adapter.setSelect(false);
                adapter.notifyDataSetChanged();
                adapter.initDate();
            }
        }
    }

    /**
     * 批量删除事件
     */
    public void delColl() {
        // Selected rows are appended to dlist, so dlist is emptied first. It is also cleared at
        // the end of this method and replaced in redact.
        dlist.clear();
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getIsSelected().get(i)) {
                dlist.add(adapter.getList().get(i));
            }
        }

        // Chat attachments (sourceType 1) are deleted from ChatDAO by id, others from FileDao, and
        // then the file on disk is removed if it exists.
        for (int i = 0; i < dlist.size(); i++) {
            FileModel m = dlist.get(i);
            if (m.sourceType == 1) {
                ChatDAO.getInstance().deleteChatFile(m._id);
            } else {
                dao.delete(m);
            }
            File f = new File(m.file_path);
            if (f.exists()) {
                f.delete();
            }
        }
        // Deleted rows are dropped from the adapter's list, and initDate is called after the
        // refresh.
        adapter.getList().removeAll(dlist);
        adapter.notifyDataSetChanged();
        adapter.initDate();
        dlist.clear();

        // Once nothing is left, edit mode is left the same way as in redact, and the empty
        // placeholder is shown.
        if (adapter.getList().size() == 0) {
            redact.setVisibility(View.GONE);
            tv_right.setText(getString(R.string.collect_redact));
            select = false;
            adapter.setSelect(false);
            adapter.notifyDataSetChanged();
            adapter.initDate();
            file_null.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FileUtil maps the suffix to a FileType whose tCode is a drawable id; the switch picks the
     * intent builder for that id.
     */
    private void openFile(String suffix, String path) {
        Intent intent = new Intent();
        IntentUtil intentUtil = new IntentUtil();
        FileType fileType = new FileType();
        fileType = FileUtil.getFileType(getApplicationContext(), suffix);
        switch (fileType.tCode) {
            case R.drawable.egt:
                intent = intentUtil.getImageFileIntent(path);
                break;
            case R.drawable.file_doc:
                intent = intentUtil.getWordFileIntent(path);
                break;
            case R.drawable.file_pdf:
                intent = intentUtil.getPdfFileIntent(path);
                break;
            case R.drawable.file_ppt:
                intent = intentUtil.getPptFileIntent(path);
                break;
            // Archives and unknown types show a message and return before any activity is started.
            case R.drawable.file_rar:
                showConfirmDialog(getString(R.string.htmlview_no_openFile),
                        getString(R.string.htmlview_no_openFile_msg));
                return;
            case R.drawable.file_txt:
                intent = intentUtil.getTextFileIntent(path);
                break;
            case R.drawable.file_unknown:
                showConfirmDialog(getString(R.string.text_tishi), getString(R.string.htmlview_no_openFile_msg2));
                return;
            case R.drawable.file_xlsx:
                intent = intentUtil.getExcelFileIntent(path);
                break;
            case R.drawable.file_zip:
                showConfirmDialog(getString(R.string.htmlview_no_openFile),
                        getString(R.string.htmlview_no_openFile_msg));
                return;
        }
        // If no installed app can handle the intent, a dialog names the file type through tName
        // instead of starting an activity.
        if (!intentUtil.isIntentAvailable(this, intent)) {
            showConfirmDialog(getString(R.string.text_tishi), getString(R.string.htmlview_no_openFile_front) + "《"
                    + fileType.tName + "》" + getString(R.string.htmlview_no_openFile_rear));
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED from the forward screen also closes this screen.
        if (resultCode != RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
