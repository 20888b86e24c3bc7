package com.ralnozo.ecloud.im.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;

import com.ralnozo.ecloud.R;

/**
 * Plays the file given in the "videosrcpath" extra in a loop while the screen is visible.
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {
    private TextureVideoView mPlayerView;// 播放视频
    MediaController mediaController;

    ImageView video_back_view;// 返回事件

    /** 播放的路径 */
    String playerFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.movie_player_view_land);

            video_back_view = (ImageView) findViewById(R.id.video_back_view);
            video_back_view.setOnClickListener(this);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.movie_player_view);
        }
        playerFilePath = getIntent().getStringExtra("videosrcpath");

        mPlayerView = (TextureVideoView) findViewById(R.id.movieplayerView);
        mPlayerView.setDataSource(playerFilePath);
    }

    @Override
    protected void onResume() {
        // This also resumes after onPause, because the pause leaves isPlaying false.
        if (mPlayerView != null && !mPlayerView.isPlaying()) {
            mPlayerView.play();// 播放
            mPlayerView.setLooping(true);// 循环播放
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mPlayerView != null && mPlayerView.isPlaying()) {
            mPlayerView.pause();// 暂停
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mPlayerView != null && !mPlayerView.isPlaying()) {
            mPlayerView.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();// 销毁此Activity
    }

    @Override
    public void onClick(View arg0) {
        if (video_back_view != null && arg0 == video_back_view) {// 返回按钮
            onBackPressed();
        }
    }
}
