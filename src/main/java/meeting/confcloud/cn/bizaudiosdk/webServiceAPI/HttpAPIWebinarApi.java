package meeting.confcloud.cn.bizaudiosdk.webServiceAPI;

import io.reactivex.Observable;

import meeting.confcloud.cn.bizaudiosdk.bean.BeanAudience;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanComment;
import meeting.confcloud.cn.bizaudiosdk.bean.BeanCommentsCount;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * webinar 接口，token 为 MD5(key|timeStamp|webinarNo)。路径相对于 video_api。
 */
public interface HttpAPIWebinarApi {

    /**
     * 观众列表
     */
    @FormUrlEncoded
    @POST("appapi/webinarApi/visitors")
    Observable<BeanAudience> visitors(@Field("webinarNo") String webinarNo, @Field("timeStamp") String timeStamp,
            @Field("token") String token, @Field("pageNo") String pageNo, @Field("pageSize") String pageSize);

    /**
     * 评论总数
     */
    @FormUrlEncoded
    @POST("appapi/webinarApi/commentsCount")
    Observable<BeanCommentsCount> commentsCount(@Field("webinarNo") String webinarNo, @Field("timeStamp") String timeStamp,
            @Field("token") String token);

    /**
     * 评论，每页 20 条
     */
    @FormUrlEncoded
    @POST("appapi/webinarApi/comments")
    Observable<BeanComment> comments(@Field("webinarNo") String webinarNo, @Field("timeStamp") String timeStamp,
            @Field("token") String token, @Field("page") String page);
}
