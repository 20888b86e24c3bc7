/*
 * Requests dashboard data through DesktopLogic using the stored context. A non-empty success
 * result is only logged, and errors go to updateUIByError2, which does nothing here, so subclasses
 * can override it to react to failures.
 */
package com.priderix.android.utility;

import android.content.Context;
import android.text.TextUtils;

import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.model.response.RequestBaseResult;

/**
 * 数据更新
 */
public class UpdateDesktop {
    private final String TAG_ = "UpdateDesktop";

    private Context mContext;
    public UpdateDesktop(Context context) {
        this.mContext=context;
    }

    public void getDashboard() {
        DesktopLogic workPlatformLogic=new DesktopLogic(){
            @Override
            public void updateUIBySucess(String Info) {
                if(!TextUtils.isEmpty(Info))
                    Log.log(TAG_, "UpdateDesktop==" + Info);
            }

            @Override
            public void updateUIByError(RequestBaseResult Info) {
                updateUIByError2(Info);
            }
        };
        workPlatformLogic.workPlatform(mContext);
    }
    public void updateUIByError2(RequestBaseResult Info){

    }
}
