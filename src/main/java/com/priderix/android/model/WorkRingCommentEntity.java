/*
 * Serializable comment with public fields; the getters expose only the ids and the type, and the
 * text is read from comment_content directly.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 圈子评论 (comment_type 0评论 其他为回复 parent_person_id)
 */
public class WorkRingCommentEntity implements Serializable {
    public int comment_id;
    public int person_id;
    public int parent_person_id;
    public int comment_type;
    public String comment_content;

    public int getPerson_id() {
        return person_id;
    }

    public int getParent_person_id() {
        return parent_person_id;
    }

    public int getComment_type() {
        return comment_type;
    }
}
