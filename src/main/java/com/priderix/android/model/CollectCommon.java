package com.priderix.android.model;

import com.priderix.android.model.response.RequestBaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 网络请求发现联系人评论
 */
public class CollectCommon extends RequestBaseResult implements Serializable{


    /**
     * total_count : 1
     * is_refresh : 0
     * list : [{"create_time":"2016-07-29 17:22:59","id":1,"is_delete":0,"update_time":"2016-07-29 17:22:59","person_id":1,"contact_person_id":1}]
     * status : 100
     * msg : 获取成功
     * date : 2016-07-29 18:42:10
     */

    public String date;
    /**
     * Maps the list array of the sample above. Each element parses into a CommonList.
     */
    public List<CommonList> list;
}
