/*
 * Helpers that build an encrypted username for the token request URL, turn epoch times into short
 * text, find the BSSID of the connected Wi-Fi network among the scan results, and test whether
 * text looks like a URL. getUrl calls getAesUserCode, which reads the server time and login info
 * from the ECloudApp singleton. The other helpers stand alone and share no state.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.api.BaseRequest;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringUtil {

    private static boolean result;

    /**
     * Key handed to EncryptData.aesEncrypt together with the plaintext in getAesUserCode.
     */
    private static String pwd = "AES_KEY_16_CHARS";


    private static URL url = null;


    /**
     * Builds the plaintext "<usercode>,t=<ddHHmm>" from the server time in the device's default
     * time zone, encrypts it with pwd and URL-encodes the result as UTF-8. It returns null if
     * encryption or encoding throws. Example: usercode "u1" on the 5th at 09:07 gives
     * "u1,t=050907" before encryption.
     */
    public String getAesUserCode() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmm");

        //时间戳转换成时间
        long s = ECloudApp.i().getServerCurrentTime();
        // The server time is in seconds, so it is multiplied by 1000 to get the milliseconds that
        // Date expects.
        Long time = new Long(s * 1000);
        Date date = new Date(time);
        String tim =sdf.format(date);
        String usercode=ECloudApp.i().getLoginInfo().getUsercode();
        // Uses the login name when no usercode is set.
        if(usercode==null){
            usercode=ECloudApp.i().getLoginInfo().getLoginName();
        }
        Long ltime = new Long(System.currentTimeMillis());
        Date ldate = new Date(ltime);
        String aesUserCode = null;

        try {
            aesUserCode= URLEncoder.encode(EncryptData.aesEncrypt(usercode+",t=" + tim, pwd),"UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return aesUserCode;
    }

    /**
     * 获取加密后的token请求地址
     * @return
     */
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        // The prefix is joined with no separator, so any "?" or "&" must already be part of
        // getTokenUrl.
        sb.append(BaseRequest.getTokenUrl ).append("username=").append(getAesUserCode());
        return sb.toString();
    }

    /**
     * 时间转化格式
     * @return
     */
    public static String getCurrentTimeFormat(long time){
        // Takes epoch seconds, not milliseconds. On a device set to UTC, an input of 0 gives "1月1日
        // 00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm");
        //时间戳转换成时间
        Date date = new Date(time*1000);
        String tim =sdf.format(date);
        return tim;
    };

    /**
     * 获取当前时间的分钟数
     * @return 分钟数
     */
    public static String getCurrentMinut(){
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        //时间戳转换成时间
        Date date = new Date(System.currentTimeMillis());
        String tim =sdf.format(date);
        return tim;
    }
    /**
     * 获取当前时间的分钟数
     * @return 分钟数
     */
    public static int getCurrentMinutInt(){
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        //时间戳转换成时间
        Date date = new Date(System.currentTimeMillis());
        // Integer.valueOf drops the leading zero, so minute "07" becomes 7, while getCurrentMinut
        // keeps "07".
        int tim =Integer.valueOf(sdf.format(date));
        return tim;
    }

    /**
     * Returns the connected network's BSSID only if that BSSID also appears in the latest scan
     * results, and null otherwise. The loop does not break, so it keeps the last match.
     */
    public static String getConnectedWifiMacAddress(Context context) {
        String connectedWifiMacAddress =null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager!=null) {
            List<ScanResult> wifiList = wifiManager.getScanResults();
            WifiInfo info = wifiManager.getConnectionInfo();
            if (wifiList != null && info != null) {
                for (int i = 0; i < wifiList.size(); i++) {
                    try {
                        ScanResult result = wifiList.get(i);
                        // getBSSID() can return null when the device is not connected. The
                        // resulting exception is caught for each entry, so the loop goes on.
                        if (info.getBSSID().equals(result.BSSID)) {
                            connectedWifiMacAddress = result.BSSID;
                        }
                    }catch (Exception ex){
                        try {
                            // Logging errors are swallowed as well, so a failure while logging
                            // never ends the scan loop.
                            DBLog.writeTagMesage("info.getBSSID()为空? :"+ ex.getMessage());
                            ex.printStackTrace();
                        }catch (Exception ex1){}
                    }
                }
            }
        }
        return connectedWifiMacAddress;
    }

    public static   boolean  isUrl(String urlstr){
        boolean result = false;
        if(urlstr.contains("http://")||urlstr.contains("www.")||urlstr.contains(".com")||urlstr.contains(".cn")||urlstr.contains(".org")){
            result = true;
        }
        return result;
    }
}
