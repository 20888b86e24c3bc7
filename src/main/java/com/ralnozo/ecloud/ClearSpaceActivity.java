/*
 * Adds up the bytes of images, files and videos in the logged-in user's folder, shows each total
 * as KB or MB, and after a confirmed click deletes that category and counts again. loaddata builds
 * the folder path and stores it in file, which every delete callback later reads, so loaddata has
 * to run before any click can delete anything. The font_size_layout row clears images, font_layout
 * clears files and video_layout clears videos.
 */
package com.ralnozo.ecloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.FileUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Shows how much space images, files and videos take under the user's folder in FileHelper.ecloud_root and
 * lets each category be deleted after a confirmation.
 */
public class ClearSpaceActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ClearSpaceActivity";
    private RelativeLayout font_size_layout, video_layout, font_layout;
    private ECloudApp app;
    /**
     * The user's folder, set by loaddata. It is null until onCreate has called loaddata, and all
     * three delete callbacks read it.
     */
    private File file;
    private TextView kbIamgeTv, kbfileTv, kbVideoTv;

    public ClearSpaceActivity() {
        // Takes the application singleton when the instance is constructed, which happens before
        // onCreate runs.
        this.app = ECloudApp.i();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clearspace);
        initHeader();
        hiddenFunctionButton();
        setTopTitle(R.string.txt_clear_taixin_space);
        // initView has to come first, because loaddata writes into the TextViews that initView
        // looks up.
        initView();
        loaddata();

    }

    private void initView()
    {
        kbIamgeTv = (TextView) findViewById(R.id.kb_image_tv);
        kbfileTv = (TextView) findViewById(R.id.kb_file_tv);
        kbVideoTv = (TextView) findViewById(R.id.kb_video_tv);

        font_size_layout = (RelativeLayout) findViewById(R.id.font_size_layout);
        font_size_layout.setOnClickListener(this);

        font_layout = (RelativeLayout) findViewById(R.id.font_layout);
        font_layout.setOnClickListener(this);

        video_layout = (RelativeLayout) findViewById(R.id.video_layout);
        video_layout.setOnClickListener(this);

    }

    private void loaddata()
    {
        // Joins the root string and the usercode without adding a separator, so the result is a
        // subfolder only if ecloud_root already ends with one. The folder is rebuilt on every
        // call.
        file = new File(FileHelper.ecloud_root + ECloudApp.i().getLoginInfo().getUsercode());
        // The overall total is only logged and is never displayed.
        long totalsize = FileUtil.getTotalSizeOfFilesInDir(file);
        System.out.println("totalsize size===================>>>>>" + totalsize);
        long imagesize = FileUtil.getTotalSizeOfImageInDir(file);
        System.out.println("imagesize size===================>>>>>" + imagesize);
        long filesize = FileUtil.getTotalSizeOfFileInDir(file);
        System.out.println("filesize size===================>>>>>" + filesize);
        long videosize = FileUtil.getTotalSizeOfVideoInDir(file);
        System.out.println("videosize size===================>>>>>" + videosize);

        // Converts bytes to KB as a float. For example, 1536 bytes gives 1.5 and shows as
        // "1.50KB", and 3145728 bytes gives 3072 KB, which is above 1024, so it shows as "3.00MB".
        float fsize = (float) Long.valueOf(filesize) / 1024;
        // "#.00" drops the leading zero, so sizes below 1 KB get it prepended
        DecimalFormat df = new DecimalFormat("#.00");
        // The test is strictly greater than 1024, so exactly 1024 KB shows as "1024.00KB". At 0
        // bytes the format gives ".00", and the middle branch turns that into "0.00KB".
        if (fsize > 1024)
        {
            kbfileTv.setText(df.format(fsize / 1024) + "MB");
        } else if (fsize < 1) {
            kbfileTv.setText("0" + df.format(fsize) + "KB");
        } else {
            kbfileTv.setText(df.format(fsize) + "KB");
        }

        // Images use the same KB/MB rules as files.
        float isize = (float) Long.valueOf(imagesize) / 1024;
        if (isize > 1024) {
            kbIamgeTv.setText(df.format(isize / 1024) + "MB");
        } else if (isize < 1) {
            kbIamgeTv.setText("0" + df.format(isize) + "KB");
        } else {
            kbIamgeTv.setText(df.format(isize) + "KB");
        }
        // Videos use the same KB/MB rules as files.
        float vsize = (float) Long.valueOf(videosize) / 1024;
        if (vsize > 1024) {
            kbVideoTv.setText(df.format(vsize / 1024) + "MB");
        } else if (vsize < 1) {
            kbVideoTv.setText("0" + df.format(vsize) + "KB");
        } else {
            kbVideoTv.setText(df.format(vsize) + "KB");
        }
    }

    /**
     * All three branches build the same confirmation dialog and differ only in which FileUtil
     * delete method they call. A cancel button with a null listener just closes the dialog without
     * deleting anything.
     */
    @Override
    public void onClick(View v)
    {
        AlertDialog.Builder builder;
        int id = v.getId();
        if (id == R.id.font_size_layout)
        {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要清理？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes first and then calls loaddata, so the sizes on screen reflect what
                    // is left after the deletion.
                    FileUtil.deleteImageInDir(file);
                    dialog.dismiss();
                    loaddata();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);

            builder.show();
        } else if (id == R.id.font_layout) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要清理？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the files category is deleted here; images and videos stay.
                    FileUtil.deleteFileInDir(file);
                    dialog.dismiss();
                    loaddata();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);

            builder.show();
        } else if (id == R.id.video_layout) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要清理？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the videos category is deleted here; the other totals change only if
                    // they shared files with it.
                    FileUtil.deleteVideoInDir(file);
                    dialog.dismiss();
                    loaddata();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);

            builder.show();
        }

    }

    @Override
    protected String getTAG() {

        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
