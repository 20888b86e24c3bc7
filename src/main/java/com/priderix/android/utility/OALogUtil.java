/*
 * Writes per-user, per-day text log files and uploads finished ones to the server. Every public
 * method first rebuilds the shared static logFilePath and logPath from the logged-in user name (or
 * a fixed fallback name when nobody is logged in) and today's date, so both fields reflect the
 * latest call. w appends timestamped lines, writing a device header when the day's file is first
 * created. isPushLogFile uploads older files in the user's folder, while pushLogFile uploads
 * today's. pushLog hands a file to MyProfileUpdateLogic and deletes it after a successful upload.
 */
package com.priderix.android.utility;

import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.model.FormFileEntity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OALogUtil {

    public static String logPath = "";
    public static String logFilePath = "";
    /**
     * Day stamp used in file names; SimpleDateFormat is not thread-safe, so these shared instances
     * are only used through format().
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    private static SimpleDateFormat logDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Locks on the formatter instance so concurrent log calls cannot corrupt its internal calendar
     * state.
     */
    private static String format(SimpleDateFormat format, Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }

    /**
     * 推送之前的日志文件
     */
    public static void isPushLogFile(){
        String username = "未登录";
        if (Constants.loginInfo    !=null&&Constants.loginInfo.userName!=null) {
            username = Constants.loginInfo.userName;
        }
        logFilePath=Constants.LOGFILEPHOT + username + "/";
        // The name is the user name, '&', the yyyyMMdd day stamp and '.txt', matching the name
        // that w builds for today's log.
        String logName = username + "&" + format(dateFormat, new Date()) + ".txt";
        logPath = logFilePath + logName;
        File file = new File(logFilePath);
        // When the folder is missing it is created and nothing is uploaded.
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File file_temp:files){
                // Today's file is skipped because w may still be appending to it, and .zip files
                // are skipped so that archives are not uploaded as logs.
                if (!file_temp.getName().equals(logName) && !file_temp.getName().endsWith(".zip")){
                    pushLog(file_temp);
                }
            }
        }else
            file.mkdirs();
    }

    /**
     * 推送当前日志文件
     */
    public static void pushLogFile(){
        String username = "未登录";
        if (Constants.loginInfo    !=null&&Constants.loginInfo.userName!=null) {
            username = Constants.loginInfo.userName;
        }
        logFilePath=Constants.LOGFILEPHOT + username + "/";
        logPath = logFilePath + username + "&" + format(dateFormat, new Date()) + ".txt";
        File file = new File(logPath);
        if (file.exists()) {
            pushLog(file);
        }
    }

    /**
     *推送file日志文件
     * @param file
     */
    private static void pushLog(final File file){
        FormFileEntity formFileEntity = new FormFileEntity();
        //文件发送提交日志
        formFileEntity.mName = "flowFile";
        formFileEntity.fileName = file.getName();
        formFileEntity.filePath = file.getPath();
        // Marks the file so the upload logic sends it as a zip.
        formFileEntity.isZIP = true;
        List<FormFileEntity> listFormFileEntity = new ArrayList<>();
        listFormFileEntity.add(formFileEntity);
        //上传成功后删除日志文件及其压缩包
        MyProfileUpdateLogic myProfileUpdateLogic = new MyProfileUpdateLogic() {
            @Override
            public void pushLogBySuccess(String result) {
                super.pushLogBySuccess(result);
                // On success, removes any archive at the log's path plus '.zip' and then the log
                // itself; deletion happens only in this success override.
                File file1 = new File(file.getPath()+".zip");
                if (file1.exists())
                    file1.delete();
                file.delete();

            }
        };
        myProfileUpdateLogic.pushLog(listFormFileEntity);
    }

    public static void w(String TAG, String msg) {
        String username = "未登录";
        if (Constants.loginInfo    !=null&&Constants.loginInfo.userName!=null) {
            username = Constants.loginInfo.userName;
        }
        logFilePath=Constants.LOGFILEPHOT + username + "/";
        logPath = logFilePath + username + "&" + format(dateFormat, new Date()) + ".txt";
        // Creates the user's folder first, otherwise createNewFile and the FileOutputStream below
        // would fail.
        File file = new File(logFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file_log = new File(logPath);
        //不存在当前用户当天的日志文件的时候进行创建以及封装日志文件说明
        StringBuilder logMessage = new StringBuilder();
        // The header goes only into a newly created file, so each daily file starts with the
        // system, device, app version, user and day.
        if (!file_log.exists()) {
            try {
                file_log.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            logMessage.append("*系统名称：Android\n");
            logMessage.append("*系统版本：" + Utils.getSystemVersion() + "\n");
            logMessage.append("*设备类型：" + Utils.getDevice() + "\n");
            logMessage.append("*APP版本：" + Utils.getVersionName() + "\n");
            logMessage.append("*当前用户：" + username + "\n");
            logMessage.append("*创建时间：" + format(dateFormat, new Date()) + "\n");
            logMessage.append("***************************\n");
        }
        // Each entry reads as 'MM-dd HH:mm:ss/ TAG:  msg' followed by a newline.
        logMessage.append(format(logDateFormat, new Date()) + "/ " + TAG + ":  "+msg+"\n");
        BufferedWriter bw = null;
        try {
            // Opened in append mode, so earlier entries for the day are kept.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter
                    (new FileOutputStream(logPath, true)
                    );
            bw = new BufferedWriter(outputStreamWriter);
            bw.write(logMessage.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer flushes the buffered text; write or open errors are only printed,
            // so a failed log call never throws to the caller.
            if(bw!=null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
