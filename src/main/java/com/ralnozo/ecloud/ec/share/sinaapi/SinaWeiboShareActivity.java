/*
 * Shows a ShareModel's text and a preview of its image, then posts the text with the image URL to
 * Sina Weibo when the share button is pressed. The model arrives as an intent extra, and imageTask
 * downloads the preview off the main thread. Posting uses a saved OAuth2 access token through
 * StatusesAPI and reports the outcome to mListener.
 */
package com.ralnozo.ecloud.ec.share.sinaapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.share.ShareModel;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.InputStream;
import java.net.URL;

public class SinaWeiboShareActivity extends Activity {

    private ShareModel shareModel;

    private Button shareButton;
    private EditText shareText;
    private ImageView shareImage;

    /** 访问令牌信息 **/
    private Oauth2AccessToken mAccessToken;

    /** statuses 的api接口 **/
    private StatusesAPI mStatusesAPI;

    /**
     * Only logs the result: success writes an info line, and a Weibo error prints its stack trace.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            Log.i("SinaWeibo", "分享成功");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
        }
    };

    /**
     * Created with the activity and started once from initUI; an AsyncTask instance can run only
     * once, so a second execute would throw.
     */
    private AsyncTask<String, String, Bitmap> imageTask = new AsyncTask<String, String, Bitmap>() {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stays null if opening or decoding fails, so onPostExecute then sets a null bitmap
            // and the image view shows nothing.
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                URL url = new URL(params[0]);
                in = url.openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileHelper.close(in);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so it may touch the view directly.
            shareImage.setImageBitmap(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_share);
        initUI();
    }

    private void initUI() {

        // The launching intent must carry a ShareModel under the key "shareModel", because the
        // lines below dereference it without a null check.
        shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");

        shareButton = (Button) findViewById(R.id.share_button);
        shareText = (EditText) findViewById(R.id.share_text);
        shareImage = (ImageView) findViewById(R.id.share_img);

        shareText.setText(shareModel.getText());

        imageTask.execute(shareModel.getImageUrl());

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        // 获取当前已保存过的 Token
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // The token is reread on each tap, so one saved after the screen opened is used; without a
        // valid token the tap does nothing.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {

            // 获取 StatusesAPI 实例
            mStatusesAPI = new StatusesAPI(mAccessToken);
            // 调用 StatusesAPI 中的 uploadUrlText() 方法发送带图片链接的微博
            mStatusesAPI.uploadUrlText(shareModel.getText(), shareModel.getImageUrl(), null, null, null, mListener);
        }
    }

}
