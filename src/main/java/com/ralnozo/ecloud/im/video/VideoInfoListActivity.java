package com.ralnozo.ecloud.im.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.multimage.MuiltImageUtil;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the .mp4 files under the app root folder and returns the one chosen to the caller as the
 * "paths" extra. Only one video may be selected.
 */
public class VideoInfoListActivity extends BaseActivity implements VideoFolderListAdapter.ImageSelectListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private String TAG = "VideoFolderListActivity";
    private long imageSize = 0;

    private GridView gridView;
    private VideoFolderListAdapter adapter;

    private List<VideoInfoItem> allVideoList;

    private Button previewButton;
    private Button sendButton;
    private CheckBox originCheckBox;

    private String folderName;

    private int MAX_SELECT = 1;// 视频只能选一个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_folder_list_layout);
        allVideoList = null;
        // This must run before initView, because the adapter is built from allVideoList and the
        // title reads folderName.
        loadImage();
        initView();

    }

    private void initView() {
        initHeader();
        setTopTitle(folderName);
        hiddenFunctionButton();
        funTextButton.setClickable(false);

        originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);

        previewButton = (Button) findViewById(R.id.pic_preview);

        sendButton = (Button) findViewById(R.id.pic_send);
        gridView = (GridView) findViewById(R.id.gallery_list_gridview);
        adapter = new VideoFolderListAdapter(this, allVideoList, gridView);
        gridView.setAdapter(adapter);

        adapter.setImageSelectListener(this);
        gridView.setOnItemClickListener(this);

        previewButton.setVisibility(View.VISIBLE);
        // Send stays hidden until something is selected. refreshFunctionView shows it.
        sendButton.setVisibility(View.GONE);
        sendButton.setText(getResources().getString(R.string.chat_lable_send));

        previewButton.setOnClickListener(this);
        // The preview button is reused as the delete button. onClick treats every click that is
        // not pic_send as delete.
        previewButton.setText("删除");
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void call() {
        // 获得选中视频的路径
        String paths = getSelectedPath(allVideoList);
        Intent intent = new Intent();
        intent.putExtra("paths", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the path of the last selected item, or null when nothing is selected. Since
     * MAX_SELECT is 1, this is the single choice.
     */
    private String getSelectedPath(List<VideoInfoItem> listData) {
        String selectPath = null;
        for (VideoInfoItem itemData : listData) {
            if (itemData.isSelected()) {
                selectPath = itemData.getFilePath();
            }
        }
        return selectPath;
    }

    private void loadImage() {
        folderName = "小视频";
        allVideoList = new ArrayList<VideoInfoItem>();
        getVideoFile(allVideoList, new File(FileHelper.ecloud_root));
    }

    /**
     * Matching files are collected into list while the filter runs; the array from listFiles is
     * not used. If the folder cannot be listed, nothing is added.
     */
    private void getVideoFile(final List<VideoInfoItem> list, File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                // The suffix starts at the first dot, so "a.b.mp4" yields ".b.mp4" and does not
                // match. Only names without a dot are descended into as folders.
                int i = name.indexOf('.');
                if (i != -1) {
                    String unname = name.substring(i);
                    if (unname.equalsIgnoreCase(".mp4")) {
                        VideoInfoItem itemData = new VideoInfoItem();
                        itemData.setFilePath(file.getAbsolutePath());
                        list.add(itemData);
                        return true;
                    }
                } else if (file.isDirectory()) {
                    getVideoFile(list, file);
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter was created in onCreate, so it is never null here.
        adapter.destory();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onImageSelect(boolean isSelect, int position, CheckBox checkBox) {
        // The count is read before item.setSelected, so it shows the state before this tap.
        VideoInfoItem item = allVideoList.get(position);
        int selectedCount = getSelectedCount(allVideoList);
        if (selectedCount > MAX_SELECT) {
            // 最多只能选择1个视频
            checkBox.setChecked(false);
            item.setSelected(false);
            Toast.makeText(VideoInfoListActivity.this, "最多只能选择" + MAX_SELECT + "个视频", Toast.LENGTH_SHORT).show();
        } else {
            item.setSelected(isSelect);
            funTextButton.setClickable(selectedCount == 0 ? false : true);
            refreshFunctionView();
        }
    }

    private void refreshFunctionView() {
        int selectedCount = getSelectedCount(allVideoList);
        if (selectedCount > 0) {
            previewButton.setBackgroundResource(R.drawable.button_image_enable);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            previewButton.setBackgroundResource(R.drawable.button_image_disable);
        }
        originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
    }

    private int getSelectedCount(List<VideoInfoItem> listData) {
        int selectedCount = 0;
        for (VideoInfoItem itemData : listData) {
            if (itemData.isSelected())
                selectedCount++;
        }
        return selectedCount;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.pic_send) {
            call();
        } else {
            //删除功能
            List<VideoInfoItem> delList = new ArrayList<VideoInfoItem>();
            // Items are gathered first and removed after the loop. Removing them inside the
            // for-each would throw ConcurrentModificationException.
            for (VideoInfoItem itemData : allVideoList) {
                if (itemData.isSelected())
                    delList.add(itemData);
            }
            if(delList.size()!=0){
                // This only drops entries from the list shown on screen; the files on disk are
                // left alone.
                allVideoList.removeAll(delList);
                delList.clear();
                adapter.notifyDataSetChanged();
            }
            
        }
    }

}
