/*
 * Single callback signalled once a meeting has finished.
 */
package meeting.confcloud.cn.bizaudiosdk;

public interface BizMeetingFinishedListener {
    void onMeetingFinished();
}
