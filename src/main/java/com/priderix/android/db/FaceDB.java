/*
 * Keeps registered face features for each user, both on disk and in the public mRegister list.
 * loadFaces rebuilds mRegister from every file ending in the suffix in the directory, reading
 * length-prefixed feature blobs until the end of the file. addFace appends one blob to a user's
 * file and to the matching entry in memory. mRegister matches the disk only if loadFaces runs
 * first and every later change goes through addFace.
 */
package com.priderix.android.db;

import com.arcsoft.facerecognition.AFR_FSDKFace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地人脸库：每个用户一个文件 "用户名.data"，放在构造时给出的目录下。
 * 文件里依次存放该用户的人脸特征，每个特征是4字节长度加特征数据。
 */
public class FaceDB {

    /**
     * 人脸引擎的应用id和密钥（人脸SDK替身使用的占位值）
     */
    public static final String appid = "face-sdk-appid";
    public static final String ft_key = "face-sdk-ft-key";
    public static final String fr_key = "face-sdk-fr-key";

    /**
     * The file name minus this suffix is the user name, so "user01.data" is loaded as user
     * "user01".
     */
    private static final String SUFFIX = ".data";

    private final String mDBPath;
    /**
     * Public and mutable; it holds only users with at least one loaded or added feature.
     */
    public List<FaceRegist> mRegister = new ArrayList<FaceRegist>();

    public static class FaceRegist {
        public String mName;
        public List<AFR_FSDKFace> mFaceList = new ArrayList<AFR_FSDKFace>();

        public FaceRegist(String name) {
            mName = name;
        }
    }

    public FaceDB(String path) {
        mDBPath = path;
    }

    /**
     * 从目录重新读取所有注册的人脸；目录不存在时人脸库为空。读取出错返回false。
     */
    public boolean loadFaces() {
        // Cleared first so that a reload does not duplicate entries; after an I/O error, it holds
        // only the users read before the failure.
        mRegister.clear();
        File[] files = new File(mDBPath).listFiles();
        if (files == null) {
            // listFiles gives null when the path is missing or is not a directory, and that case
            // counts as an empty library, not an error.
            return true;
        }
        try {
            for (File file : files) {
                String fileName = file.getName();
                if (!file.isFile() || !fileName.endsWith(SUFFIX)) {
                    continue;
                }
                FaceRegist regist = new FaceRegist(fileName.substring(0, fileName.length() - SUFFIX.length()));
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    while (true) {
                        int length;
                        try {
                            // An end of file exactly at a length boundary ends this user's
                            // records. An end of file inside a record's data, raised by readFully,
                            // is an IOException that aborts the whole load with false.
                            length = in.readInt();
                        } catch (EOFException e) {
                            break;
                        }
                        // Each record is a 4-byte big-endian length followed by that many bytes,
                        // so a 3-byte feature takes 7 bytes in the file.
                        byte[] data = new byte[length];
                        in.readFully(data);
                        AFR_FSDKFace face = new AFR_FSDKFace();
                        face.setFeatureData(data);
                        regist.mFaceList.add(face);
                    }
                } finally {
                    in.close();
                }
                // Files holding no complete record are skipped, so empty user files are not
                // registered.
                if (!regist.mFaceList.isEmpty()) {
                    mRegister.add(regist);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 给用户添加一个人脸特征：追加到该用户的文件和内存中的注册记录。写文件失败返回false。
     */
    public boolean addFace(String name, AFR_FSDKFace face) {
        byte[] data = face.getFeatureData();
        File dir = new File(mDBPath);
        // Creates the directory on first use; exists is checked first because mkdirs returns false
        // when the directory is already there.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            // Opened in append mode so the user's earlier features stay in the file.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name + SUFFIX), true));
            try {
                out.writeInt(data.length);
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Memory is updated only after the write succeeds, so a failed write leaves mRegister
        // unchanged.
        FaceRegist regist = null;
        for (FaceRegist fr : mRegister) {
            if (fr.mName.equals(name)) {
                regist = fr;
                break;
            }
        }
        if (regist == null) {
            regist = new FaceRegist(name);
            mRegister.add(regist);
        }
        regist.mFaceList.add(face);
        return true;
    }
}
