/*
 * Settings screen for chat font size and font, chat background, language, message sync, in-call
 * audio, chat records, storage cleanup, contact refresh and web cache clearing. onClick sends each
 * tap to a dialog, another activity or MoreController. For message sync, onClick stores the choice
 * in syncValue and asks MoreController to apply it; setMessageSyncMode then keeps or reverts the
 * toggle based on the result. Font choices are indexes stored in app.getConfigInfo() and are saved
 * for the user only in onDestroy. The in-call audio flag and the per-user sync value are kept in
 * private SharedPreferences named by R.string.packagename.
 */
package com.ralnozo.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralnozo.ecloud.communication.NetworkUtil;
import com.ralnozo.ecloud.controller.MoreController;
import com.ralnozo.ecloud.ec.activity.adapter.SelectListAdapter;
import com.ralnozo.ecloud.ec.activity.adapter.holder.SelectItemHolder;
import com.ralnozo.ecloud.ec.brower.OaBrowserFragment;
import com.ralnozo.ecloud.im.activity.ChatRecordActivity;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.MoreScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends BaseActivity implements MoreScreen, View.OnClickListener {
    public static final String TAG = "CommonActivity";
    
    private RelativeLayout font_size_layout, font_layout, chat_bg_layout, clearStoreSpaceLayout, language_bg_layout,
            chatRecordLayout, refreshContactLayout, clearCacheContactLayout;
    
    private TextView fontSize, font;
    
    /**
     * Labels loaded from resources. The index values kept in the config select one label each, so
     * a config index must be within the array's bounds.
     */
    private String[] fontSizeArray, fontArray;
    
    private MoreController moreController;
    
    private ToggleButton mTB_Sync_Smg, mTB_Audio_incall;
    
    /**
     * Holds "1" or "0", set when the sync toggle is tapped. setMessageSyncMode reads it to decide
     * whether to save the new state or undo it.
     */
    private String syncValue;
    
    /**
     * Set to this in onCreate, before initView. The two list dialogs use it to inflate their
     * views.
     */
    private Context context;
    
    private ECloudApp app;
    
    private SharedPreferences mPrefs;
    
    public CommonActivity()
    {
        this.app = ECloudApp.i();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common);
        initHeader();
        hiddenFunctionButton();
        setTopTitle(R.string.wanxin_setting_common);
        // Must be assigned before initView and before any dialog is shown, because the dialogs
        // inflate their views through this context.
        context = this;
        initView();
        initData();
    }
    
    private void initView()
    {
        font_size_layout = (RelativeLayout)findViewById(R.id.font_size_layout);// 聊天界面字体设置
        clearStoreSpaceLayout = (RelativeLayout)findViewById(R.id.clear_store_space_rl);
        clearStoreSpaceLayout.setOnClickListener(this);
        font_size_layout.setOnClickListener(this);
        
        font_layout = (RelativeLayout)findViewById(R.id.font_layout);// 聊天界面字体设置
        font_layout.setOnClickListener(this);
        
        chat_bg_layout = (RelativeLayout)findViewById(R.id.chat_bg_layout);
        chat_bg_layout.setOnClickListener(this);
        
        language_bg_layout = (RelativeLayout)findViewById(R.id.language_bg_layout);
        language_bg_layout.setOnClickListener(this);

        chatRecordLayout = (RelativeLayout)findViewById(R.id.setting_chat_record);
        chatRecordLayout.setOnClickListener(this);

        refreshContactLayout = (RelativeLayout)findViewById(R.id.setting_refresh_contact);
        refreshContactLayout.setOnClickListener(this);

        clearCacheContactLayout = (RelativeLayout)findViewById(R.id.setting_clear_cache);
        clearCacheContactLayout.setOnClickListener(this);

        mTB_Sync_Smg = (ToggleButton)findViewById(R.id.tb_setting_sync_msg);
        mTB_Audio_incall = (ToggleButton)findViewById(R.id.tb_setting_audio_incall);
        mTB_Sync_Smg.setOnClickListener(this);
        mTB_Audio_incall.setOnClickListener(this);
        
        fontSize = ((TextView)findViewById(R.id.font_size_set));
        font = ((TextView)findViewById(R.id.font_set));
        
        // Has to be opened before initData, which reads the audio and sync values from it.
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        
        moreController = new MoreController(this, this);
        fontArray = getResources().getStringArray(R.array.setting_font);
        fontSizeArray = getResources().getStringArray(R.array.setting_font_size);
        // Only the presence of the "wangxin" extra is checked; its value is ignored. When it is
        // present, the language row is hidden.
        if (getIntent().hasExtra("wangxin"))
        {
            language_bg_layout.setVisibility(View.GONE);
        }
        
    }

    /**
     * Deletes two WebView databases by name, then recursively deletes the app cache directory,
     * then shows a toast. Any exception from the database step is caught and printed, so the
     * directory is still removed.
     */
    public void clearWebViewCache() {
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File dir = null;
        dir= new File(OaBrowserFragment.getAppCachePath(CommonActivity.this));
        Log.e(TAG, "appCacheDir path="+dir.getAbsolutePath());
        if (dir.exists()) {
            // This calls the class's own deleteFile(File) overload, not
            // Context.deleteFile(String), which takes a file name.
            deleteFile(dir);
        }
        Toast.makeText(CommonActivity.this, "缓存清除完毕", Toast.LENGTH_LONG).show();
    }

    /**
     * Deletes depth-first: the children of a directory are removed before the directory itself,
     * because File.delete cannot remove a directory that still has contents. The results of the
     * deletes are not checked.
     */
    public void deleteFile(File file){
        if(file.exists()){
            if(file.isFile()){
                file.delete();
            }else if(file.isDirectory()){
                File files[] = file.listFiles();
                for(int i=0;i<files.length;i++){
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }else{
            // A path that does not exist is only logged, and nothing else happens.
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }
    
    private void initData()
    {
        // When the key has never been written, in-call audio defaults to off.
        boolean audiooff = mPrefs.getBoolean("audioincall", false);
        // The key is userid followed by "syncvalue", so each user has a separate stored value. A
        // missing value reads as 0, which leaves the toggle unchecked.
        int sync = mPrefs.getInt(userid + "syncvalue", 0);
        if (sync == 1)
        {
            mTB_Sync_Smg.setChecked(true);
        } else
        {
            mTB_Sync_Smg.setChecked(false);
        }
        mTB_Audio_incall.setChecked(audiooff);
        // The index in the config picks the label. For example, if getFontSize() returns 1, the
        // text shows fontSizeArray[1].
        fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
        font.setText(fontArray[app.getConfigInfo().getFont()]);
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.font_size_layout)
        {
            showFontSizeDialog();
        } else if (id == R.id.font_layout)
        {
            showFontDialog();
        } else if (id == R.id.chat_bg_layout)
        {
            starteCloudActivity(ChatSettingActivity.class);
        } else if (id == R.id.language_bg_layout)
        {
            starteCloudActivity(LanguageSettingActivity.class);
        } else if (id == R.id.tb_setting_sync_msg)
        {
            // By the time onClick runs, the ToggleButton has already flipped, so isChecked() is
            // the state the user just chose. That state is what gets sent to MoreController.
            ToggleButton toggleButton = (ToggleButton)v;
            if (toggleButton.isChecked())
            {
                syncValue = "1";
                moreController.setSync("1");
            } else
            {
                syncValue = "0";
                moreController.setSync("0");
            }
        } else if (id == R.id.tb_setting_audio_incall)
        {
            ToggleButton toggleMode = (ToggleButton)v;
            if (toggleMode.isChecked())
            {
                // commit() writes to storage synchronously, on the UI thread.
                mPrefs.edit().putBoolean("audioincall", true).commit();
            } else
            {
                mPrefs.edit().putBoolean("audioincall", false).commit();
            }
        } else if (id == R.id.setting_chat_record)
        {
            starteCloudActivity(ChatRecordActivity.class);
        } else if (id == R.id.clear_store_space_rl)
        {
            starteCloudActivity(ClearSpaceActivity.class);
        } else if (id == R.id.setting_clear_cache)
        {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(getResources().getString(R.string.txt_setting_clear_cache));
            b.setPositiveButton("清除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clearWebViewCache();
                }
            });
            b.setNegativeButton(getResources().getString(R.string.cancel), null);
            b.show();
        } else if (id == R.id.setting_refresh_contact)
        {
            AlertDialog.Builder b1 = new AlertDialog.Builder(this);
            b1.setTitle(getResources().getString(R.string.txt_setting_refresh_contact));
            // A network type of "mobile" picks the warning message for non-Wi-Fi connections. Any
            // other returned value gets the normal confirmation message.
            if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                b1.setMessage(getResources().getString(R.string.confirm_refresh_contact_not_wifi));
            } else {
                b1.setMessage(getResources().getString(R.string.confirm_refresh_contact));
            }
            b1.setPositiveButton(getResources().getString(R.string.refresh_contact_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The refresh starts only after the user confirms, and it is carried
                            // out by MoreController.
                            moreController.refreshContacts();
                        }
                    });
            b1.setNegativeButton(getResources().getString(R.string.cancel), null);
            b1.show();
        }
    }
    
    @Override
    protected String getTAG()
    {
        return TAG;
    }
    
    @Override
    public Object getUiScreen()
    {
        // Returns null; this screen exposes no separate UI object through MoreScreen.
        return null;
    }
    
    @Override
    public void setMessageSyncMode(int result)
    {
        // Only a result of 0 counts as success. In that case the chosen value is stored under the
        // per-user key and the toggle is set to match.
        if (result == 0)
        {
            if (syncValue.equals("1"))
            {
                mPrefs.edit().putInt(userid + "syncvalue", 1).commit();
                mTB_Sync_Smg.setChecked(true);
            } else if (syncValue.equals("0"))
            {
                mPrefs.edit().putInt(userid + "syncvalue", 0).commit();
                mTB_Sync_Smg.setChecked(false);
            }
        } else
        {
            // request failed: revert the toggle
            if (syncValue.equals("1"))
            {
                mTB_Sync_Smg.setChecked(false);
            } else if (syncValue.equals("0"))
            {
                mTB_Sync_Smg.setChecked(true);
            }
        }
    }
    
    /**
     * Builds and shows a list dialog from the same layout that showFontDialog uses. It fills the
     * list with fontSizeArray, marks the current config index as selected, and only then attaches
     * the adapter. A tap stores the position as the new font size and closes the dialog; the value
     * reaches storage only in onDestroy.
     */
    public void showFontSizeDialog() {
        View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
        final Dialog dialog = new Dialog(context, R.style.white_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        
        TextView title = (TextView)viewDialog.findViewById(R.id.dialog_title);
        title.setText(R.string.wanxin_setting_font_size);
        
        ListView listview = (ListView)viewDialog.findViewById(R.id.dialog_content_listview);
        
        SelectListAdapter adapter;
        List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
        adapter = new SelectListAdapter(this, listData);
        
        for (String name : fontSizeArray)
        {
            listData.add(new SelectItemHolder(name, false));
        }
        
        int index = app.getConfigInfo().getFontSize();
        // The config index must be a valid position in fontSizeArray, otherwise get throws.
        listData.get(index).setSelected(true);
        
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list position is the index into fontSizeArray, so saving it and reading it
                // back gives the label for the row the user tapped.
                app.getConfigInfo().setFontSize(position);
                fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
                dialog.dismiss();
            }
        });
        
    }
    
    /**
     * Works the same way as showFontSizeDialog, but uses fontArray and the config's font index.
     */
    public void showFontDialog() {
        View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
        final Dialog dialog = new Dialog(context, R.style.white_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        
        TextView title = (TextView)viewDialog.findViewById(R.id.dialog_title);
        title.setText(R.string.wanxin_setting_font);
        
        ListView listview = (ListView)viewDialog.findViewById(R.id.dialog_content_listview);
        
        SelectListAdapter adapter;
        List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
        adapter = new SelectListAdapter(this, listData);
        
        for (String name : fontArray)
        {
            listData.add(new SelectItemHolder(name, false));
        }
        
        int index = app.getConfigInfo().getFont();
        // The config font index must be a valid position in fontArray.
        listData.get(index).setSelected(true);
        
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list position is saved directly as the font index.
                app.getConfigInfo().setFont(position);
                font.setText(fontArray[app.getConfigInfo().getFont()]);
                dialog.dismiss();
                
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Saves the in-memory config, including any font changes made on this screen, for the
        // logged-in user's id, then unregisters and destroys the controller.
        OrganizationDAO orDao = OrganizationDAO.getInstance();
        orDao.saveConfigInfo(app.getLoginInfo().getUserid());
        moreController.unRegisterReceiver();
        moreController.destroy();
    }
}
