/*
 * Response whose data field is a list of HrTableUrl entries, added to the shared RequestBaseResult
 * fields.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.HrTableUrl;

import java.io.Serializable;
import java.util.List;

/*
 * hr表 解析返回类
 */
public class GetHrTableUrlResult extends RequestBaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<HrTableUrl> data;
}
