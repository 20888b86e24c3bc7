/*
 * Records to the path given at construction: measureStart builds and starts a recorder, and
 * measureStop stops and releases it. The recorder field is null whenever no recording runs, so a
 * stop with no successful start does nothing.
 */
package com.ralnozo.ecloud.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 用 MediaRecorder 从麦克风录 AMR 语音到指定文件
 */
public class VoiceRecorder {
    private final String path;
    private MediaRecorder recorder;

    public VoiceRecorder(String path) {
        this.path = path;
    }

    public void measureStart() {
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the native recorder is released at once and the field is cleared, so
            // measureStop skips it.
            recorder.release();
            recorder = null;
        }
    }

    public void measureStop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音时间太短时 stop 会抛出异常，此时文件无有效内容
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
        }
    }
}
