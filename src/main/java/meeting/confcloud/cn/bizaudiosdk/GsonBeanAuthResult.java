/*
 * Gson target for the auth reply: a status code plus a data object holding authId, key and secret.
 * Gson fills the private fields by reflection, so field names must match the JSON keys.
 */
package meeting.confcloud.cn.bizaudiosdk;

public class GsonBeanAuthResult {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int authId;
        private String key;
        private String secret;

        public int getAuthId() {
            return authId;
        }

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }
    }
}
