/*
 * Gson target for one page of webinar audience entries, each holding a name and the first login
 * time as raw server text.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

import java.util.List;

/**
 * webinar 观众列表（一页）
 */
public class BeanAudience {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String first_login_time;

        public String getName() {
            return name;
        }

        public String getFirst_login_time() {
            return first_login_time;
        }
    }
}
