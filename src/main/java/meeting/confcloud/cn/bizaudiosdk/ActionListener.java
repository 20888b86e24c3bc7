/*
 * Callback carrying an integer event code and a long payload.
 */
package meeting.confcloud.cn.bizaudiosdk;

public interface ActionListener {
    void onAction(int what, long msg);
}
