package com.ralnozo.ecloud.link.model;

import java.util.List;

/**
 * A chat being set up. The no-arg constructor means a new chat (CREATE); the other means editing
 * an existing group with its members (EDIT).
 */
public class CurrentChat {
    private String groupid;
    private List<Integer> currentUsers;
    private Origin type;

    public CurrentChat() {
        this.type = Origin.CREATE;
    }

    public CurrentChat(String groupid, List<Integer> currentUsers) {
        this.groupid = groupid;
        this.currentUsers = currentUsers;
        this.type = Origin.EDIT;
    }

    public List<Integer> getCurrentUsers() {
        return currentUsers;
    }

    public void setCurrentUsers(List<Integer> currentUsers) {
        this.currentUsers = currentUsers;
    }

    public Origin getType() {
        return type;
    }

    public void setType(Origin type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupid;
    }

    public void setGroupId(String groupid) {
        this.groupid = groupid;
    }
}
