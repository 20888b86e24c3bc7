package com.ralnozo.ecloud.link;

import com.ralnozo.ecloud.link.proxy.AvatarProxy;
import com.ralnozo.ecloud.link.proxy.ExtraProxy;
import com.ralnozo.ecloud.link.proxy.FileProxy;
import com.ralnozo.ecloud.link.proxy.LoginProxy;
import com.ralnozo.ecloud.link.proxy.UserProxy;

/**
 * Holds one shared instance of each proxy for the whole process. They are built when this class
 * loads, so ECloudApp.i() must already be available for AvatarProxy.AVATAR_PREFIX.
 */
public class LinkManager {
    private static AvatarProxy mAvatarProxy = new AvatarProxy();
    private static UserProxy mUserProxy = new UserProxy();
    private static LoginProxy mLoginProxy = new LoginProxy();
    private static FileProxy mFileProxy = new FileProxy();
    private static ExtraProxy mExtraProxy = new ExtraProxy();

    public static AvatarProxy getAvatarProxy() {
        return mAvatarProxy;
    }

    public static UserProxy getUserProxy() {
        return mUserProxy;
    }

    public static FileProxy getFileProxy() {
        return mFileProxy;
    }

    public static LoginProxy getLoginProxy() {
        return mLoginProxy;
    }

    public static ExtraProxy getExtraProxy() {
        return mExtraProxy;
    }
}
