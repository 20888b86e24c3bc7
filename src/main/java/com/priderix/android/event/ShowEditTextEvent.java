/*
 * Immutable event: the constructor fixes the post id and the reply target id, and receivers read
 * them back only through the two getters.
 */
package com.priderix.android.event;

/**
 * 打开圈子评论输入框：parent_person_id 为 0 时评论动态，否则回复该人
 */
public class ShowEditTextEvent {
    private int article_id;
    private int parent_person_id;

    public ShowEditTextEvent(int article_id, int parent_person_id) {
        this.article_id = article_id;
        this.parent_person_id = parent_person_id;
    }

    public int getArticle_id() {
        return article_id;
    }

    public int getParent_person_id() {
        return parent_person_id;
    }
}
