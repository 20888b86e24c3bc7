/*
 * Read-only holder of one webinar comment count, with a toString that prints it.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

/**
 * webinar 评论总数
 */
public class BeanCommentsCount {

    private int count;

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "BeanCommentsCount{count=" + count + "}";
    }
}
