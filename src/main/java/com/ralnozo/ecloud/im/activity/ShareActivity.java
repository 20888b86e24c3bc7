/*
 * Lets the user pick a chat to forward shared content into, then hands that content to
 * ChatActivity. onCreate reads either a batch list or single-item extras, builds the list, and
 * starts LoadChatTask to fill listData, which the adapter reads directly. Tapping a recent chat,
 * or returning from ContactSelectActivity with a new target, builds a ChatModel and opens a
 * confirm dialog. Pressing OK there starts ChatActivity with the same payload extras and finishes
 * this screen.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.ChatListView;
import com.ralnozo.ecloud.ec.share.Share;
import com.ralnozo.ecloud.im.activity.adapter.ForwardAdapter;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "ForwardActivity";

	private ForwardAdapter forwardAdapter;
	private List<ChatModel> listData = new ArrayList<ChatModel>();
    private FrameLayout newChatView;
    private ChatListView forwardView;
    
    private int contentType;
    private String value;
    private int filesize;
    private String name;
    private String url;

	/**
	 * Batch payload; when non-null it is forwarded instead of value/filesize/name/url, which stay
	 * unset.
	 */
	private ArrayList<HashMap<String, Object>> batch_files = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_forward);
		contentType = getIntent().getIntExtra("contentType", 0);
		// The two payload kinds are exclusive: with "batch_forward" present the single-item fields
		// keep their defaults (null strings, filesize 0).
		if(getIntent().hasExtra("batch_forward")){
			batch_files = (ArrayList<HashMap<String, Object>>)getIntent().getSerializableExtra("batch_forward");
		}else{
			value = getIntent().getStringExtra("value");
			filesize = getIntent().getIntExtra("filesize", 0);
			name = getIntent().getStringExtra("name");
			url = getIntent().getStringExtra("url");
		}
		
		initHeader();
		initView();

		// Share targets are only queried and printed; any exception is caught so the screen still
		// opens.
		try {
			Share sample = new Share();
			List<ResolveInfo> appList = sample.getShareTargets(this);
			System.out.println(appList);
		} catch (Exception e){
			e.printStackTrace();
		}

		// The list starts empty and is filled in onPostExecute once recent chats for userid have
		// loaded off the main thread.
		new LoadChatTask().execute(Integer.valueOf(userid));
    }
   
    
    private void initView(){
    	setTopTitle(getResources().getString(R.string.select));
    	hiddenFunctionButton();
    	newChatView = (FrameLayout) findViewById(R.id.new_chat_view);
    	newChatView.setOnClickListener(this);
    	
    	forwardView = (ChatListView) findViewById(R.id.forward_list_view);
    	// The adapter wraps listData itself, so LoadChatTask must change this list in place rather
    	// than replace it.
    	forwardAdapter = new ForwardAdapter(this, listData);
    	forwardView.setAdapter(forwardAdapter);
    	
    	forwardView.setOnItemClickListener(this);
    }
    
    @Override
    protected String getTAG() {
        return TAG;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.new_chat_view :
			// The chosen contact comes back through onActivityResult; request code 0 is not
			// checked there.
			Intent intent = new Intent(this, ContactSelectActivity.class);
			intent.putExtra("chattype", -1);
			intent.putExtra("origin", 2);
			intent.putExtra("value", "");
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);  
    	// -1 is Activity.RESULT_OK, so a cancelled pick (0) shows no dialog.
    	if ( resultCode == -1){
    		int chattype = data.getIntExtra("chattype", 0);
    		String chatid = data.getStringExtra("chatid");
    		String subject = data.getStringExtra("subject");
    		//生成临时聊天对象
    		ChatModel model = new ChatModel();
    		model.setSubject(subject);
    		model.setChatid(chatid);
    		// With no subject, the member-name string from ChatDAO is used minus its last
    		// character (a 9-character string keeps its first 8). If that lookup is also empty,
    		// the subject stays empty.
    		if(TextUtils.isEmpty(subject)){
    			subject = ChatDAO.getInstance().getChatMemberName(chatid);
    			if(!TextUtils.isEmpty(subject)) model.setSubject(subject.substring(0, subject.length()-1));
    		}
    		model.setChattype(chattype);
    		showForwardDialog(model);
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes listData directly, so list rows and listData must stay in the same
        // order.
        ChatModel model = listData.get(position);
        showForwardDialog(model);
    }

    private void showForwardDialog(final ChatModel model) {
        View forwardView = View.inflate(this, R.layout.im_forward_dialog, null);
        ImageView userIcon = (ImageView) forwardView.findViewById(R.id.iv_user_icon);
        ImageView leaveIcon = (ImageView) forwardView.findViewById(R.id.iv_leave_ico);
        leaveIcon.setVisibility(View.GONE);
        TextView userNameText = (TextView) forwardView.findViewById(R.id.tv_user_name);
        userNameText.setText(model.getSubject());
        // chattype 1 gets the group icon and 0 gets the user's avatar and status; any other type
        // shows only the name.
        if(model.getChattype() == 1) {
            userIcon.setImageResource(R.drawable.group_default);
        } else if (model.getChattype() == 0) {
            // For single chats chatid must parse as an int, otherwise Integer.parseInt throws
            // NumberFormatException.
            int userid = Integer.parseInt(model.getChatid());
            int logintype = app.getUserLogintype(userid);
            int onlinetype = app.getUserOnLineType(userid);
            
            Bitmap album = FileHelper.readUserAlbum(userid, 90, 120, 1);
            if(album != null){
            	// Users with onlinetype 0 or 3 get a greyed avatar before the corners are rounded.
            	if(onlinetype == 0 || onlinetype == 3){
            		album = ImageUtil.getGray(album);
            	}
            	album = ImageUtil.toRoundCorner(album, 10);
            	userIcon.setImageBitmap(album);
            }
            
            // Without a stored avatar, a status icon picked from userid and sex is used instead.
            if(album == null){
                int resid = ImageUtil.getUserStatusRes(userid, model.getSex());
                userIcon.setImageResource(resid);
            }
            // The leave badge wins over the phone badge; the phone badge shows only for logintype
            // 1 or 2 when the user is not on leave.
            if(onlinetype == 2){
                leaveIcon.setVisibility(View.VISIBLE);
                leaveIcon.setImageResource(R.drawable.state_leave);
            }else if (logintype == 1 || logintype == 2) {
                leaveIcon.setImageResource(R.drawable.state_phone);
                leaveIcon.setVisibility(View.VISIBLE);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(forwardView);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ShareActivity.this, ChatActivity.class);
                // CLEAR_TOP removes any activities above an existing ChatActivity in the task, so
                // the chat opens on top instead of being stacked again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("contentType", contentType);
                intent.putExtra("chatid", model.getChatid());
                intent.putExtra("chattype", model.getChattype());
                intent.putExtra("subject", model.getSubject());
                if(batch_files != null){
                	intent.putExtra("batch_forward", batch_files);
                	ShareActivity.this.batch_files = null;//避免发下一条消息重复转发
                }else{
                	intent.putExtra("value", value);
                	intent.putExtra("filesize", filesize);
                	intent.putExtra("name", name);
                	intent.putExtra("url", url);
                }
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }
    
    /**
     * Loads recent chats into a fresh list in the background so the adapter's list is not touched
     * off the main thread. The results are then copied into it on the main thread.
     */
    private class LoadChatTask extends AsyncTask<Integer, Void, ArrayList<ChatModel>> {
		@Override
		protected ArrayList<ChatModel> doInBackground(Integer... params) {
			ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
			ChatDAO.getInstance().loadRecentChat(listData, params[0]);
			return listData;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ChatModel> result) {
			// Clear plus addAll replaces the contents of the same list instance the adapter holds,
			// then notifies it.
			listData.clear();
			listData.addAll(result);
			forwardAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
    }
    
}
