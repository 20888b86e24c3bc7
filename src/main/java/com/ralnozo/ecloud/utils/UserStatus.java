/*
 * Picks the status icon for a user. loginType 0 shows offline; otherwise onlineType 2 shows leave,
 * and it takes priority over the device checks. loginType 1 or 2 shows phone, and any other
 * loginType shows PC.
 */
package com.ralnozo.ecloud.utils;

import android.view.View;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;

public class UserStatus {

    public static void show(int loginType, int onlineType, ImageView ivStatus){
        // A null view is ignored, and every other path makes the icon visible.
        if (ivStatus == null){
            return;
        }

        if (loginType == 0){
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.state_offline);
        }else {
            if (onlineType == 2){
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.state_leave);
            }else if (loginType == 1 ||loginType == 2){
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.state_phone);
            }else {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.state_pc);
            }
        }
    }
}
