/*
 * Serializable post with public fields; every list element class is Serializable too, so the whole
 * post serializes. The getters return the live lists rather than copies, so changes made through
 * them alter the post.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子动态 (type 1图文 其他为分享链接 title/url)
 */
public class WorkRingDetailEntity implements Serializable {
    public int article_id;
    public int person_id;
    public int type;
    public String content;
    public String title;
    public String url;
    public String create_time;
    /**
     * These start empty, so a post built with new never has null lists.
     */
    public ArrayList<WorkRingImageEntity> file = new ArrayList<>();
    public ArrayList<WorkRingPointEntity> point = new ArrayList<>();
    public ArrayList<WorkRingCommentEntity> comment = new ArrayList<>();
    public ArrayList<WorkRingMoneyEntity> money = new ArrayList<>();

    public int getArticle_id() {
        return article_id;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<WorkRingPointEntity> getPoint() {
        return point;
    }

    public ArrayList<WorkRingCommentEntity> getComment() {
        return comment;
    }

    public ArrayList<WorkRingMoneyEntity> getMoney() {
        return money;
    }
}
