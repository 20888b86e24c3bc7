/*
 * Shows a contact's album picture full screen. init copies the contact id from the intent into the
 * static contactid, which the worker thread and LoadUserAlbumHandler also read. decodeImage shows
 * the large cached picture when FileHelper has a path for it, and otherwise the small one,
 * returning 1 in that second case. init then downloads the large picture on a worker thread, and
 * the handler decodes again and deletes the small file. onDestroy recycles the bitmap decoded
 * last.
 */
package com.ralnozo.ecloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnozo.ecloud.component.SuperImageView;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.AlbumDownLoad;
import com.ralnozo.ecloud.utils.FileHelper;

public class AlbumViewActivity extends BaseActivity {

    public static final String TAG = "AlbumViewActivity";

    public static final String CONTACTNAME = "contactname";

    public static final String ALBUMNAME = "albumname";

    public static final String CONTACTID = "contactid";

    public static final String ALBUM = "album";

    private ProgressBar progressBar;
    
    private LoadUserAlbumHandler userAlbumHandler;

    private SuperImageView albumView;

    private Bitmap mBitmap;

    private static int contactid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_view);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // A missing extra gives contact id 0.
        contactid = intent.getIntExtra(CONTACTID, 0);
        intent.getStringExtra(ALBUMNAME);
        intent.getStringExtra(ALBUM);
        
        OrganizationDAO.getInstance();
        this.initHeader();
        this.hiddenFunctionButton();
        this.setTopTitle(intent.getStringExtra(CONTACTNAME));
        progressBar = (ProgressBar) findViewById(R.id.album_loading_bar);
        albumView = (SuperImageView) findViewById(R.id.albumView);
        // 1 means no large album is cached yet, so download it
        if (decodeImage(AlbumViewActivity.contactid) == 1) {
            progressBar.setVisibility(View.VISIBLE);
            // Created on the main thread before the worker starts, so results are handled where
            // views can be updated.
            userAlbumHandler = new LoadUserAlbumHandler(AlbumViewActivity.this);
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    AlbumDownLoad albumDownLoad = new AlbumDownLoad(AlbumViewActivity.this);
                    int userid = ECloudApp.i().getLoginInfo().getUserid();
                    // A false result sends message 1, which only hides the progress bar and leaves
                    // the small picture on screen.
                    boolean isDone = albumDownLoad.download(userid, AlbumViewActivity.contactid, 0);
                    if (isDone == true) {
                        Message message = userAlbumHandler.obtainMessage();
                        message.what = 0;
                        message.obj = AlbumViewActivity.contactid;
                        userAlbumHandler.sendMessage(message);
                    } else {
                        userAlbumHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }

    /**
     * An empty path means no large picture, so the small file at ecloud_album + "small" + id is
     * decoded. The method returns 1 even when that decode yields null, and 0 whenever a large path
     * exists, even if decoding it fails. inSampleSize 1 decodes at full size, and inTempStorage
     * gives the decoder a 52 KB buffer.
     */
    private int decodeImage(int userid) {
        int result = 1;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inTempStorage = new byte[52 * 1024];
        bfOptions.inSampleSize = 1;
        String path = FileHelper.getBigAlbum(userid);

        if ("".equals(path)) {
            mBitmap = BitmapFactory.decodeFile(FileHelper.ecloud_album + "small" + userid, bfOptions);
            if (mBitmap != null) {
                albumView.setImageBitmap(mBitmap);
            }
        } else {
            mBitmap = BitmapFactory.decodeFile(path, bfOptions);
            if (mBitmap != null) {
                albumView.setImageBitmap(mBitmap);
            }
            result = 0;
        }
        return result;
    }
    

    /**
     * Static nested class that holds the activity through an explicit field instead of an implicit
     * outer reference.
     */
    private static class LoadUserAlbumHandler extends Handler {

        AlbumViewActivity albumView;

        public LoadUserAlbumHandler(AlbumViewActivity a) {
            this.albumView = a;

        }

        @Override
        public void handleMessage(Message msg) {
            albumView.progressBar.setVisibility(View.GONE);
            if (msg.what == 0) {
                // msg.obj carries the contact id as an Integer. Decoding again picks up the large
                // picture once FileHelper returns a path for it, and the small file is then
                // deleted.
                albumView.decodeImage(Integer.parseInt(msg.obj.toString()));
                FileHelper.deleteUserAlbum("small" + AlbumViewActivity.contactid);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixels of the bitmap shown last.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
