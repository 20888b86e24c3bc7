/*
 * Gson target for one page of webinar comments, each with author, text and a dateline in seconds,
 * which must be multiplied by 1000 for Java millisecond dates.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

import java.util.List;

/**
 * webinar 评论（一页）
 */
public class BeanComment {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long dateline;//秒
        private String username;
        private String message;

        public long getDateline() {
            return dateline;
        }

        public String getUsername() {
            return username;
        }

        public String getMessage() {
            return message;
        }
    }
}
