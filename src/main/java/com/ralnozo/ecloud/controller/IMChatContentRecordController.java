/*
 * Pages through one chat's history and deletes messages and their files. initialize marks the chat
 * read, starts a LoadHistoryChatContent worker and creates one reusable HistoryModel.
 * loadChatContent fills that model with the query and current page and hands it to the worker. The
 * worker answers through loadComplete, which stores the returned page and passes the results to
 * the screen. initialize must precede every other call except resetCurrentPage, since they use the
 * objects it creates.
 */
package com.ralnozo.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.service.LoadHistoryChatContent;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.ui.ChatContentScreen;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class IMChatContentRecordController implements
		LoadHistoryChatContent.LoadHistoryMessageLisenter {

	private Context context;
	private ChatDAO chatDAO;
	private String chatid;
	private int userid;
	private ChatContentScreen screen;
	private int currentPage = 0;
	private LoadHistoryChatContent.HistoryModel model;
	private LoadHistoryChatContent loadHistoryContent;
	private String usercode="";
	private ProgressDialog progressDialog;

	public IMChatContentRecordController(Context context,
			ChatContentScreen iMChatContentRecordScreen, String chatid) {
		this.context = context;
		this.chatid = chatid;
		this.screen = iMChatContentRecordScreen;
	}

	/**
	 * Marking the chat read happens before any history is loaded.
	 */
	public void initialize(int userid, String usercode) {
		this.userid = userid;
		this.usercode = usercode;
		chatDAO = ChatDAO.getInstance();
		chatDAO.updateMessageRead(chatid, userid);
		loadHistoryContent = new LoadHistoryChatContent(userid, chatid, this);
		loadHistoryContent.start();
		// The same model instance is reused and changed by every load request.
		model = loadHistoryContent.new HistoryModel();
	}

	public void destroy() {
		loadHistoryContent.stopLoad();
	}

	/**
	 * The page sent is the one last returned by loadComplete, or 0 after resetCurrentPage.
	 */
	public void loadChatContent(String querySearch, int type) {
		model.queryParam = querySearch;
		model.currentPage = currentPage;
		loadHistoryContent.notifyContentLoad(model);
	}

	public void resetCurrentPage() {
		currentPage = 0;
	}

	public void deleteChatContent(ChatContentModel chatModel) {
		chatDAO.deleteChatContent(chatid, chatModel.getId());
		// A non-zero content type means the message has an attachment path, and that file is
		// removed along with the database row.
		if (chatModel.getContenttype() != 0) {
			File file = new File(chatModel.getAttachment());
			if (file.exists()) {
				file.delete();
			}
		}
	}
	public void deleteAllChatContent() {
		// The dialog cannot be cancelled, so it stays up until DeleteChatTask's onPostExecute
		// dismisses it on the UI thread after the database and folder deletion finish.
		progressDialog = ProgressDialog.show(context,
				null, context.getResources().getString(R.string.deleting),
				false, false);
		DeleteChatTask deleteChatTask=new DeleteChatTask();
		deleteChatTask.execute();
	}
	
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			chatDAO.deleteAllChatContent(chatid,userid);
			// Removes this chat's attachment folder (usercode/chatid) under ecloud_root.
			File dir=new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/");
			FileHelper.deleteDir(dir);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Called by the loader. Storing currentPage lets the next loadChatContent request continue
	 * from the page it reports.
	 */
	@Override
	public void loadComplete(int totalPage, int currentPage,
			ArrayList<ChatContentModel> resultList) {
		this.currentPage = currentPage;
		screen.loadComplete(totalPage, currentPage, resultList);
	}
}
