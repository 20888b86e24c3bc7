package com.priderix.android.model;

import java.io.Serializable;

/**
 * SECRET_KEY	密钥3des加密验证
 UPDATE_TIME	入库时间
 MODULE_LIST	获取手势模块列表	[1,2,102,103,104,105,1601,109]
 *               1待办  2税存通 9邮件  13外出 14审批 16人事*/

public class GestureLockEntity implements Serializable {

    public String secret_key;

    public String update_time;

    /**
     * Module ids are plain ints, e.g. 102 or 1601, so compare them as numbers.
     */
    public int[] module_list;
}
