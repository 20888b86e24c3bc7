/*
 * Records to and plays back one temporary .amr file. The constructor creates the folder if it does
 * not exist, creates a uniquely named record*.amr file inside it and binds a VoiceRecorder to that
 * path. Start and stop calls are forwarded to the recorder, and playback goes through the shared
 * H5VoiceHelper instance.
 */
package com.ralnozo.ecloud.ec.brower;

import com.ralnozo.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;

public class SoundRecording {//录音
	
	 private String path;//录音的路径
	 private File audioFile;//存放录音数据的文件
	 private VoiceRecorder recorder;//录音线程
	 private H5VoiceHelper voicePlayer;
	 
	public SoundRecording(String Filepath){//构造函数，初始化参数值
		path=Filepath;//录音文件的路径
		File iRecAudioDir = new File(path);//文件夹
		if (!iRecAudioDir.exists())//不存在说明这是第一次录音
			iRecAudioDir.mkdirs();//创建一个文件夹
		try {
			audioFile = File.createTempFile("record", ".amr", iRecAudioDir);//创建一个临时文件来存放录音
		}catch (IOException e){
			e.printStackTrace();
			// A failure here ends construction, so every instance that is built has audioFile set.
			throw new IllegalStateException("Cannot create recording file in " + path, e);
		}
		voicePlayer = H5VoiceHelper.getInstance();
		recorder=new VoiceRecorder(audioFile.getAbsolutePath());//录音线程
	}
	public String getSoundRecordingPath(){//返回录音的文件
		return  audioFile.getAbsolutePath();//返回录音文件的绝对路径
	}
	public void startSoundRecording(){
		recorder.measureStart();//开始录音
	}
	public void stopSoundRecording(){
		recorder.measureStop();
	}
	/**
	 * Plays the same file the recorder writes to, so playback should follow stopSoundRecording.
	 */
	public void startPlayVoice() {
		
        // Play voice
        voicePlayer.play(audioFile.getAbsoluteFile());
	}

	public void stopPlayVoice() {
		voicePlayer.stop();
	}
}
