/*
 * Downloads chat attachments on one background thread and reports each result through a listener.
 * A caller builds the object, calls startDownload to start the worker thread and sets a listener,
 * then passes messages to addDownload. addDownload skips ids already held in runStatus and queues
 * the rest. For each message the worker builds the request URL and target path from the content
 * type, streams the body into a "_part" file and renames it when done. Each download ends by
 * calling the listener and freeing the id, so the message can be queued again later; the static
 * helpers build the md5-keyed query suffixes added to request URLs.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息内容下载类
 */
public class ChatContentDownLoad {
    /**
     * Called on the worker thread with no null check, so it must be set before the first queued
     * item is processed.
     */
    private ContentDownloadListener listener;
    /**
     * Holds ids from addDownload until that download completes or fails; the caller's thread and
     * the worker both touch it, so every access synchronizes on the set.
     */
    private HashSet<Integer> runStatus = new HashSet<Integer>();// 已经在下载的集合
    /**
     * Null until startDownload runs; addDownload dereferences it, so startDownload must be called
     * first.
     */
    private DownloaderTask downloaderTask;// 下载任务
    private Context context;
    private LoginInfo loginInfo;// 登录信息实体

    public ChatContentDownLoad(Context context, LoginInfo loginInfo) {
        this.context = context;
        this.loginInfo = loginInfo;
    }

    // 开始
    public void startDownload() {
        // Each call starts a new thread; calling it twice without stopDownload leaves the first
        // thread waiting, and addDownload then feeds only the newest one.
        downloaderTask = new DownloaderTask();
        downloaderTask.start();
    }

    // 停止
    public void stopDownload() {
        if (downloaderTask != null) {
            // The flag and notify end an idle wait, and interrupt breaks a blocked queue.wait; run
            // checks the flag only between items, so a download already running is not cut short
            // by the flag.
            downloaderTask.stopDownload();
            downloaderTask.interrupt();
        }
    }

    // 添加下载
    public void addDownload(ChatContentModel chatcontent) {
        synchronized (runStatus) {
            // The int id is boxed to Integer, so two models with the same id count as one
            // download.
            if (!runStatus.contains(chatcontent.getId())) {// 如果集合中没有，则添加集合，并进行下载
                runStatus.add(chatcontent.getId());
                downloaderTask.notifyDownload(chatcontent);
            }
        }
    }

    // 是否正在下载
    public boolean isDownLoading(ChatContentModel conversation) {
        synchronized (runStatus) {
            return runStatus.contains(conversation.getId());
        }
    }

    // 设置下载监听
    public void setDownloadListener(ContentDownloadListener listener) {
        this.listener = listener;
    }

    // 文件是否合法，在服务器是否存在
    public static boolean isFileValidInServer(String token) {
        try {
            // Sends a query with act=q; true only for HTTP 200, while any other code is logged and
            // any exception, such as a timeout, gives false.
            String filehttp = ECloudApp.i().GetProperURL(R.string.filedownload_url) + "/?token=" + token + "&act=q"
                    + new_newUrlSuffix_down();
            HttpURLConnection http = null;
            URL url = new URL(filehttp);
            // retry starts at 1, so the loop makes exactly one request.
            int retry = 1;
            int ret = -1;
            boolean isOk = false;
            while (retry-- > 0) {
                http = (HttpURLConnection) url.openConnection();// 创建http连接
                // setFollowRedirects is static on HttpURLConnection, so it changes the default for
                // every connection created afterwards in the process.
                HttpURLConnection.setFollowRedirects(false);// 设置手动重定向
                // 设置http连接的一些参数
                http.setConnectTimeout(10 * 1000);
                http.setReadTimeout(30 * 1000);
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "*/*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("Connection", "close");
                http.connect();

                ret = http.getResponseCode();
                if (ret == 200) {// 响应码200，表示请求成功
                    isOk = true;
                    break;
                }
                DBLog.writeLoseMesage("ChatContentDownLoad isFileValidInServer() token:" + token + "http Response Code:"
                        + ret);
            }

            if (http != null)// 断开http连接
                http.disconnect();

            return isOk;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 声明内容下载监听接口
     */
    public interface ContentDownloadListener {
        public void onComplete(ChatContentModel mChatConversation);// 完成

        public void onTransferred(int percent, ChatContentModel mChatConversation);// 传输进度

        public void onError(ChatContentModel mChatConversation);// 错误
    }

    /**
     * 声明内容下载任务，执行下载
     */
    private class DownloaderTask extends Thread {

        private boolean isRunning = true;
        private Vector<ChatContentModel> queue = new Vector<ChatContentModel>();

        public DownloaderTask() {
        }

        /**
         * After any wake-up the flag is checked again before taking an item, so the notify from
         * stopDownload ends the loop without starting another download.
         */
        public void run() {
            while (isRunning) {
                // 获取头一条数据
                ChatContentModel mChatConversation = null;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        if (!isRunning)
                            break;
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            // An interrupt from stopDownload lands here and ends the thread.
                            break;
                        }
                    }
                    if (!isRunning)
                        break;
                    // Items leave from the head, in the order addDownload queued them.
                    mChatConversation = queue.remove(0);// 获取headfile
                }

                if (mChatConversation != null) {// 开始下载
                    download(mChatConversation);
                }

            }
        }

        /**
         * 添加下载任务
         *
         * @param mChatConversation
         */
        public void notifyDownload(ChatContentModel mChatConversation) {
            synchronized (queue) {
                queue.add(mChatConversation);
                // Wakes the single worker waiting in run; it has to be called while holding the
                // queue monitor.
                queue.notify();
            }
        }

        /**
         * 结束下载线程
         */
        public void stopDownload() {
            synchronized (queue) {
                this.isRunning = false;
                queue.notify();
            }

        }

        /**
         * 下载方法
         *
         * @param mChatConversation
         */
        private void download(ChatContentModel mChatConversation) {
            try {
                L.test("download: " + new Gson().toJson(mChatConversation));
                String fileUrl = "";
                String saveDir = "";
                String saveFileName = "";
                String tempName = "";
                int contenttype = 0;
                contenttype = mChatConversation.getContenttype();
                // Lower-cased, e.g. "IMG.PNG" gives ".png"; voice files and numbered copies of
                // other files use it.
                String extension = getExtension(mChatConversation.getAttachmentName());

                // The attachment URL value doubles as the token query parameter and as the base of
                // the saved name; the image and video branches swap in the case-kept suffix
                // instead.
                tempName = mChatConversation.getAttachmentUrl() + extension + "_part";
                saveFileName = mChatConversation.getAttachmentUrl() + extension;

                if (contenttype == 1) {
                    // isthumbnail 0 requests type 1 and anything else type 2; the 404 retry below
                    // swaps the two.
                    int type = 1;
                    if (mChatConversation.getIsthumbnail() == 0)
                        type = 1;
                    else
                        type = 2;
                    fileUrl = ECloudApp.i().GetProperURL(R.string.imagedownload_url) + "/?token="
                            + mChatConversation.getAttachmentUrl() + "&type=" + type + new_newUrlSuffix_down();
                    Log.i("ln", fileUrl);

                    // Image, voice and video directories are formatted with the user code and chat
                    // id, while other files go to a per-user directory only, so names from
                    // different chats share it.
                    saveDir = String.format(FileHelper.ECLOUD_IMAGE, loginInfo.getUsercode(),
                            mChatConversation.getChatid());

                    String suffix = getSuffix(mChatConversation.getAttachmentName());

                    tempName = mChatConversation.getAttachmentUrl() + suffix + "_part";
                    saveFileName = mChatConversation.getAttachmentUrl() + suffix;
                } else {
                    fileUrl = ECloudApp.i().GetProperURL(R.string.filedownload_url) + "/?token="
                            + mChatConversation.getAttachmentUrl() + new_newUrlSuffix_down();
                    if (contenttype == 2) {
                        saveDir = String.format(FileHelper.ECLOUD_VOICE, loginInfo.getUsercode(),
                                mChatConversation.getChatid());
                    } else if (contenttype == 3) {

                        saveDir = String.format(FileHelper.ECLOUD_VIDEO, loginInfo.getUsercode(),
                                mChatConversation.getChatid());
                        String suffix = getSuffix(mChatConversation.getAttachmentName());

                        tempName = mChatConversation.getAttachmentUrl() + suffix + "_part";
                        saveFileName = mChatConversation.getAttachmentUrl() + suffix;
                    } else {

                        saveDir = String.format(FileHelper.ECLOUD_FILE, loginInfo.getUsercode());
                        // Other files keep the attachment name as received, so the path check
                        // below is what rejects names that resolve outside saveDir.
                        tempName = mChatConversation.getAttachmentName() + "_part";
                        saveFileName = mChatConversation.getAttachmentName();

                        // 同名文件已存在时，依次尝试 name(1).ext ... name(19).ext
                        File file2 = new File(saveDir + saveFileName);
                        if (file2.exists()) {
                            // Example: if "report.pdf" exists, "report(1).pdf", "report(2).pdf"
                            // and so on are tried until one is free; the extension comes out
                            // lower-cased. If (1) to (19) all exist, saveFileName stays
                            // "report(19).pdf". A name like "README" has no usable dot, so both
                            // parts are "" and the tries are "(1)", "(2)"...
                            for (int i = 1; i < 20; i++) {
                                String rename = getFileName(saveFileName) + "(" + i + ")" + extension;
                                file2 = new File(saveDir + rename);
                                saveFileName = rename;
                                if (!file2.exists()) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // 创建特定类型目录
                File savePath = new File(saveDir);
                // If the directory cannot be made, opening the temp file later throws, and the
                // catch below reports onError.
                if (savePath.exists() == false)
                    savePath.mkdirs();
                // 保存文件
                File tempFile = new File(saveDir + tempName);// 中间文件 主要加了_part
                File saveFile = new File(saveDir + saveFileName);// 下载完成的文件 保存的文件
                // A name whose canonical path leaves saveDir, such as one containing "../", raises
                // IOException; the catch then calls onError and frees the id.
                if (!isInsideDir(savePath, tempFile) || !isInsideDir(savePath, saveFile))
                    throw new IOException("Invalid attachment name");
                int stat = downloadFile(mChatConversation, fileUrl, tempFile, saveFile);
                L.test(stat);
                // Only images get a second request on 404, with the type flipped. The first
                // downloadFile call has already called onError and removed the id, so this second
                // call reports once more on its own.
                if (stat == 404 && mChatConversation.getContenttype() == 1) {
                    int type = 1;
                    if (mChatConversation.getIsthumbnail() == 0)
                        type = 2;
                    else
                        type = 1;
                    fileUrl = ECloudApp.i().GetProperURL(R.string.imagedownload_url) + "/?token="
                            + mChatConversation.getAttachmentUrl() + "&type=" + type + new_newUrlSuffix_down();
                    stat = downloadFile(mChatConversation, fileUrl, tempFile, saveFile);
                }
                L.test(stat);
            } catch (Exception ex) {
                ex.printStackTrace();
                // When downloadFile throws, its own listener calls are skipped, so this is the
                // only report for that download.
                listener.onError(mChatConversation);// 回调下载监听的错误
                synchronized (runStatus) {
                    runStatus.remove(mChatConversation.getId());
                }
            }
        }

        /**
         * 返回http访问的响应码
         *
         * @param mChatConversation
         * @param fileUrl
         * @param tempFile
         * @param saveFile
         * @return HttpResponseCode
         */
        private int downloadFile(ChatContentModel mChatConversation, String fileUrl, File tempFile, File saveFile)
                throws Exception {

            HttpURLConnection http = null;
            URL url = new URL(fileUrl);
            // Two attempts; a non-200 code or a missing or unexpected header moves on to the next
            // one.
            int retry = 2;
            int ret = -1;
            boolean isOk = false;
            while (retry-- > 0) {
                http = (HttpURLConnection) url.openConnection();// 创建http连接
                HttpURLConnection.setFollowRedirects(false);// 设置手动重定向
                // 设置http连接的一些参数
                http.setConnectTimeout(10 * 1000);
                http.setReadTimeout(30 * 1000);
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "*/*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("Connection", "close");
                http.connect();

                ret = http.getResponseCode();
                if (ret != 200) {// 响应码200，表示请求成功
                    L.test("response code error: " + ret);
                    DBLog.writeLoseMesage("ChatContentDownLoad http.getResponseCode():" + ret);
                    isOk = false;
                    continue;
                }
                // 服务端返回的文件类型
                String contentType = http.getHeaderField("Content-Type");
                // A 200 reply that is not a plain binary stream counts as a failed attempt, yet
                // ret stays 200, so download sees 200 while the listener receives onError.
                if (TextUtils.isEmpty(contentType))
                    continue;
                // Exact string match: a value with parameters, such as a charset, is rejected.
                if (contentType.equals("application/octet-stream") == false)// 保存为文件流方式，其他格式均是错误信息，丢弃
                    continue;
                // 细化：获取服务端返回的类型名称，如图片等
                String disp = http.getHeaderField("Content-Disposition");
                if (TextUtils.isEmpty(disp))
                    continue;

                String fileDisplayName = "";
                // Greedy ".*" makes group 1 everything after the last "filename=" in the
                // lower-cased header; the one-argument URLDecoder.decode uses the platform default
                // charset.
                Pattern p = Pattern.compile(".*filename=(.*)");
                Matcher m = p.matcher(disp.toLowerCase());
                if (m.find()) {
                    fileDisplayName = URLDecoder.decode(m.group(1));
                }
                // -1 when the server sends no length, in which case no progress callbacks fire.
                int fileSize = http.getContentLength();
                InputStream inStream = http.getInputStream();
                // 建立一个字节数组接收输入的字节
                byte buffer[] = new byte[1024];
                int length = 0;
                int receiveNum = 0;
                OutputStream outStream = null;
                try {
                    // Overwrites any earlier "_part" file of the same name.
                    outStream = new FileOutputStream(tempFile);// 先保存至temp文件，下载完成后重命名
                    while ((length = inStream.read(buffer, 0, buffer.length)) != -1) {
                        outStream.write(buffer, 0, length);
                        receiveNum += length;
                        // Example: 512 of 2048 bytes gives 25. When the length is known, the callback
                        // fires after every read of up to 1024 bytes on the worker thread, so the
                        // listener has to move UI work to the main thread itself.
                        if (fileSize > 0) {
                            float num = Float.valueOf(receiveNum) / Float.valueOf(fileSize);
                            int percent = (int) (num * 100);
                            listener.onTransferred(percent, mChatConversation);
                        }
                    }
                } finally {
                    // Both streams are closed even when a read or write throws; the exception then
                    // propagates up to download.
                    if (outStream != null)
                        outStream.close();
                    inStream.close();
                }

                // 将完整的文件重名为目标文件，并丢弃temp文件
                tempFile.renameTo(new File(saveFile.getAbsolutePath()));

                // Set before onComplete so listeners can read the stored path.
                mChatConversation.setAttachment(saveFile.getAbsolutePath());

                isOk = true;
                break;
            }
            if (http != null)// 断开http连接
                http.disconnect();

            // Both branches free the id, so the same message can be added again after either
            // outcome.
            if (isOk == true) {
                listener.onComplete(mChatConversation);
                synchronized (runStatus) {
                    runStatus.remove(mChatConversation.getId());
                }
            } else {
                listener.onError(mChatConversation);
                synchronized (runStatus) {
                    runStatus.remove(mChatConversation.getId());
                }
            }

            // The last response code seen, or -1 if no attempt got one; download uses 404 to pick
            // its image retry.
            return ret;
        }

        // 判断文件是否位于指定目录内
        private boolean isInsideDir(File dir, File file) throws IOException {
            // Canonical paths resolve "." and ".." and symbolic links; adding the separator keeps
            // "/x/img2/a" from passing as inside "/x/img".
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator))
                base += File.separator;
            return file.getCanonicalPath().startsWith(base);
        }

        // 获取文件后缀名
        private String getExtension(String fileName) {
            String ext = "";
            // A leading dot (".hidden") or a trailing dot ("a.") gives ""; "a.TXT" gives ".txt".
            int dot = fileName.lastIndexOf('.');
            if ((dot > 0) && (dot < (fileName.length() - 1))) {
                ext = fileName.substring(dot).toLowerCase();
            }
            return ext;
        }

        // The name from its last dot on, case kept: "Photo.JPG" gives ".JPG"; a name without a dot
        // gives "".
        private String getSuffix(String fileName) {
            int dot = fileName.lastIndexOf('.');
            return dot >= 0 ? fileName.substring(dot) : "";
        }

        // 通过后缀名获取文件名
        private String getFileName(String fileName) {
            String baseName = "";
            // Same dot rule as getExtension: "a.b.txt" gives "a.b", while "notes" or ".hidden"
            // give "".
            int dot = fileName.lastIndexOf('.');
            if ((dot > 0) && (dot < (fileName.length() - 1))) {
                baseName = fileName.substring(0, dot);
            }
            return baseName;
        }

    }

    // 生成新的url后缀
    public static String newUrlSuffix(String token) {
        String uid = "" + ECloudApp.i().getLoginInfo().getUserid();
        // getServerCurrentTime times 1000 plus the milliseconds SystemClock.elapsedRealtime has
        // advanced since getElapsedRealtime, so t moves forward with local uptime.
        String t = "" + (ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()));
        String guid = Encript.getGUID();
        // mdkey is the lower-cased MD5 of token, uid, t, guid and a fixed string joined in that
        // order; the token itself is left out of the suffix, which starts with "&" to follow an
        // existing query.
        String key = Encript.md5(token + uid + t + guid + "SIGN_SALT_PLACEHOLDER").toLowerCase();
        String suffix = "";
        suffix += "&uid=" + uid;
        suffix += "&t=" + t;
        suffix += "&guid=" + guid;
        suffix += "&mdkey=" + key;
        return suffix;
    }

    // 生成新的url后缀
    public static String new_newUrlSuffix(String sendfile, String movefile, long filesize, int type, String token) {

        String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
        File sendfilefile = new File(sendfile);
        // 获取文件md5值
        String filemd5 = Encript.getFileMD5(sendfilefile).toLowerCase();
        // Here elapsed uptime is added in whole seconds: 1000 with 2500 ms elapsed gives 1002. The
        // variable guid carries this time (sent as t) and data carries the GUID (sent as guid).
        String guid = "" + (ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000);
        String data = Encript.getGUID();
        // The key covers userid, t and guid only, not the file fields or the token.
        String tempmdkey = Encript.md5(userid + guid + data + "SIGN_SALT_PLACEHOLDER").toLowerCase();

        String suffix = "";
        // With no token the suffix describes the file (MD5 of sendfile, movefile as filename,
        // size, type); with one it sends the token instead. There is no leading "&", so it can
        // open a query string.
        if (token == null) {
            suffix += "userid=" + userid;
            suffix += "&filemd5=" + filemd5;
            suffix += "&filename=" + movefile;
            suffix += "&filesize=" + filesize;
            suffix += "&type=" + type;
            suffix += "&t=" + guid;
            suffix += "&guid=" + data;
            suffix += "&mdkey=" + tempmdkey;
        } else {
            suffix += "userid=" + userid;
            suffix += "&token=" + token;
            suffix += "&type=" + type;
            suffix += "&t=" + guid;
            suffix += "&guid=" + data;
            suffix += "&mdkey=" + tempmdkey;
        }
        return suffix;
    }

    // 生成新的url后缀
    public static String new_newUrlSuffix_down() {
        String userid = "" + ECloudApp.i().getLoginInfo().getUserid();

        // Same seconds rule as new_newUrlSuffix; the leading "&" lets it follow the "?token=" URLs
        // built above.
        String guid = "" + (ECloudApp.i().getServerCurrentTime() + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000);
        String data = Encript.getGUID();
        String tempmdkey = Encript.md5(userid + guid + data + "SIGN_SALT_PLACEHOLDER").toLowerCase();

        String suffix = "";
        suffix += "&userid=" + userid;
        suffix += "&t=" + guid;
        suffix += "&guid=" + data;
        suffix += "&mdkey=" + tempmdkey;
        return suffix;
    }
}
