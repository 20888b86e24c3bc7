/*
 * Plays one voice chat attachment at a time through a single shared MediaPlayer held by a lazily
 * created singleton. play resets the player, opens the file at the model's attachment path,
 * prepares it synchronously and starts playback. The completion and error listeners clear
 * isPlaying and pass the model to the one registered VoiceCallback. stop, isPlaySelf and isPlaying
 * read the shared isPlaying and contentMode state.
 */
package com.ralnozo.ecloud.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.ralnozo.ecloud.model.ChatContentModel;

import java.io.File;
import java.io.FileInputStream;

/**
 * 语音消息收听播放
 *
 */
public class VoicePlayer {

    private MediaPlayer mMediaPlayer = null;
    private VoiceCallback voiceCallback = null;
    private SoundPool soundPool;
    /*
     * 正在播放的语音内容
     */
    private ChatContentModel contentMode;

    /**
     * Set when play begins and cleared on completion, on error, by stop or when loading fails.
     */
    private boolean isPlaying;

    public interface VoiceCallback {

        void onPlayError(ChatContentModel contentModel);

        void onPlayCompletion(ChatContentModel contentModel);
    }

    private MediaPlayer.OnCompletionListener audioPlayCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The callback is called without a null check, so setVoiceCallback must run before any
            // playback ends.
            voiceCallback.onPlayCompletion(contentMode);
            isPlaying = false;
        }
    };

    private MediaPlayer.OnErrorListener audioPlayError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mMediaPlayer.reset();
            voiceCallback.onPlayError(contentMode);
            isPlaying = false;
            return false;
        }
    };

    private VoicePlayer(){
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(audioPlayCompletion);
        mMediaPlayer.setOnErrorListener(audioPlayError);

        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    }

    private static class VoicePlayerHolder {
        /**
         * The holder class delays construction until getInstance first runs, and the JVM's class
         * initialization runs that construction only once.
         */
        private static final VoicePlayer INSTANCE = new VoicePlayer();
    }

    public static synchronized VoicePlayer getInstance() {
       return VoicePlayerHolder.INSTANCE;
    }

    public void setVoiceCallback(VoiceCallback callbacl) {
        this.voiceCallback = callbacl;
    }

    /**
     * 播放
     * @param contentMode
     */
    public void play(ChatContentModel contentMode) {
        // Stops the current clip before the shared player is reset for the new one.
        if (isPlaying) {
            stop();
        }
        FileInputStream fis = null;
        try {
            isPlaying = true;
            this.contentMode =contentMode;
            mMediaPlayer.reset();
            File file = new File(contentMode.getAttachment());
            fis = new FileInputStream(file);
            // MediaPlayer lets the caller close the descriptor once setDataSource returns, so fis
            // can be closed after start.
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            fis.close();
        } catch (Exception e) {
            // Any failure, such as a missing file, an unsupported format or a bad player state,
            // resets the player, closes the stream, clears isPlaying and reports the model through
            // onPlayError.
            mMediaPlayer.reset();
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
            isPlaying = false;
            Log.e("VoicePlayer", "播放音频文件出错", e);
            DBLog.writeLoseMesage("播放音频文件出错");
            voiceCallback.onPlayError(this.contentMode);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        try {
            // The flag is cleared before stop is called, so the player counts as idle even if stop
            // throws.
            if(isPlaying){
                isPlaying = false;
                // 强制停止语音播放
                mMediaPlayer.stop();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断此条语音是否正在被播放
     * @return
     */
    public boolean isPlaySelf(ChatContentModel contentMode) {
        // Compares with equals, so the model class decides what counts as the same message.
        return isPlaying && this.contentMode.equals(contentMode);
    }

    /**
     * 判断是否正在被播放
     * @return
     */
    public boolean isPlaying(){
        return isPlaying;
    }
}
