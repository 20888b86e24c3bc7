/*
 * Read-only result of a binding check: a status code and a binding flag. There are no setters, so
 * both keep their defaults (0 and false) unless filled by reflection, such as a JSON converter.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

/**
 * webinar 是否绑定了推流设备
 */
public class CheckMuduBindingEntity {

    private int status;
    private boolean isBinding;

    public int getStatus() {
        return status;
    }

    public boolean isBinding() {
        return isBinding;
    }

    @Override
    public String toString() {
        return "CheckMuduBindingEntity{status=" + status + ", isBinding=" + isBinding + "}";
    }
}
