package com.priderix.android.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Unread count on the launcher icon. The count is kept in TAHOE_SP under "badge_num" (activities
 * reset it when they come to the front) and published with the BADGE_COUNT_UPDATE broadcast that
 * launchers with icon badges listen to.
 */
public class BadgeUtils {

    private Context context;

    public BadgeUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 增加一条未读标记
     */
    public void setBadgeNum() {
        int num = getSP().getInt(BaseConstants.MIUI_BADGE_NUM, 0) + 1;
        getSP().edit().putInt(BaseConstants.MIUI_BADGE_NUM, num).commit();
        showBadge(num);
    }

    /**
     * 显示保存的未读数
     */
    public void setBadgeCount() {
        showBadge(getSP().getInt(BaseConstants.MIUI_BADGE_NUM, 0));
    }

    public void clearBadgeCount() {
        getSP().edit().putInt(BaseConstants.MIUI_BADGE_NUM, 0).commit();
        showBadge(0);
    }

    private SharedPreferences getSP() {
        return context.getSharedPreferences(BaseConstants.SP_NAME, Context.MODE_PRIVATE);
    }

    private void showBadge(int num) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
