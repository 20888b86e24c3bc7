/*
 * Creates the device's RSA key pair once and stores both halves, Base64 encoded without line
 * breaks, in the private preferences file named by R.string.packagename. initRsa is the only entry
 * point, and repeated calls keep the stored pair.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ralnozo.ecloud.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * 本机的 RSA 公私钥（1024 位），以 Base64 文本存放在应用的 SharedPreferences 中
 */
public class RsaUtils {
    private static final String KEY_PUBLIC = "rsa_public_key";
    private static final String KEY_PRIVATE = "rsa_private_key";

    private final SharedPreferences prefs;

    public RsaUtils(Context context) {
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
    }

    /**
     * 还没有密钥对时生成并保存，已有时保持不变
     */
    public void initRsa() {
        // Both keys must be present; if only one exists, a newly generated pair overwrites it.
        if (prefs.contains(KEY_PUBLIC) && prefs.contains(KEY_PRIVATE)) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            // getEncoded gives standard X.509 bytes for the public key and PKCS#8 bytes for the
            // private key, which is what gets Base64 encoded.
            prefs.edit()
                    .putString(KEY_PUBLIC, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(KEY_PRIVATE, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .commit();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
