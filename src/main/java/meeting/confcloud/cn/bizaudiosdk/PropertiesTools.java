/*
 * Loads a properties file from the app assets into one static Properties shared by all callers,
 * then returns string values from it by key.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesTools {

    static Properties properties = new Properties();

    /**
     * 从assets中读取配置文件
     */
    public static void getPropertiesIns(Context context, String propertiesPath) {
        AssetManager assetManager = context.getAssets();
        try {
            try (InputStream inputStream = assetManager.open(propertiesPath)) {
                // A later load merges into the same object and overwrites any keys that appear
                // again; a failed open only prints the stack trace and keeps the earlier values.
                properties.load(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到字符串对应的String
     *
     * @throws Exception 找不到指定的key时
     */
    public static String getStringValue(String strKey) throws Exception {
        if (properties != null && properties.containsKey(strKey)) {
            return properties.get(strKey).toString();
        } else {
            throw new Exception("Can`t get specified key");
        }

    }
}
