/*
 * Lists the current user's file records from the chat store, showing each file's name, size,
 * sender and send time. The list reloads in onResume, so it is fresh whenever the screen returns
 * to the front, and it reloads again after each delete. A tap opens the local copy through
 * SDActivity's shared opener when the path exists. A long press asks for confirmation, then
 * removes the record and the local file.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.ChatFileModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 文件助手：聊天中收发的文件（新的在前）。点击打开已下载的文件，长按删除记录和本地文件
 */
public class FileHelperActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static final String TAG = "FileHelperActivity";
	/**
	 * Used only from getView on the UI thread; SimpleDateFormat instances are not thread-safe.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ArrayList<ChatFileModel> fileList = new ArrayList<ChatFileModel>();
	private ArrayAdapter<ChatFileModel> adapter;
	private TextView emptyText;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_file_helper);
		initHeader();
		setTopTitle(R.string.file_helper);
		hiddenFunctionButton();

		emptyText = (TextView) findViewById(R.id.file_empty_tv);
		ListView listView = (ListView) findViewById(R.id.file_lv);
		adapter = new ArrayAdapter<ChatFileModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, fileList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Send times are stored in seconds. The display multiplies by 1000L in long
				// arithmetic, because, for example, 1,700,000,000 × 1000 would overflow an int.
				ChatFileModel file = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(file.getFileName());
				// Sender names come from the organization store; an unknown sender shows as blank.
				String sender = OrganizationDAO.getInstance().getEmployeeName(file.getSenderid());
				((TextView) view.findViewById(android.R.id.text2)).setText(FileHelper.getFormatSize(file.getFileSize())
						+ "  " + (sender == null ? "" : sender) + "  " + sdf.format(new Date(file.getSenderTime() * 1000L)));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFiles();
	}

	private void loadFiles() {
		fileList.clear();
		fileList.addAll(ChatDAO.getInstance().loadChatFile(userid));
		adapter.notifyDataSetChanged();
		// The empty hint is toggled on every reload, so it also appears after the last file is
		// deleted.
		emptyText.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatFileModel model = fileList.get(position);
		// Records without a path, or whose file no longer exists, give a "not downloaded" hint
		// instead.
		if (!TextUtils.isEmpty(model.getFilePath()) && new File(model.getFilePath()).exists()) {
			SDActivity.openFile(this, new File(model.getFilePath()));
		} else {
			displayToastShort(getResources().getString(R.string.file_not_download));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final ChatFileModel model = fileList.get(position);
		new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(model.getFileName())
				.setPositiveButton(R.string.delete_lable, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The record is removed even when the file is missing; the file itself is
						// deleted only if a path is set and exists.
						ChatDAO.getInstance().deleteChatFile(model.getId());
						if (!TextUtils.isEmpty(model.getFilePath())) {
							File file = new File(model.getFilePath());
							if (file.exists()) {
								file.delete();
							}
						}
						loadFiles();
					}
				}).setNegativeButton(R.string.cancel, null).show();
		// Consumes the long press so a normal click does not also fire.
		return true;
	}
}
