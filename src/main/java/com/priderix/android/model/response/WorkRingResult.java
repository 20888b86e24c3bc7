/*
 * Adds to the shared response fields three int flags and counts, a time string and a list of
 * WorkRingDetailEntity items, each exposed both as a public field and through a plain getter and
 * setter pair.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.WorkRingDetailEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务: 圈子首页数据
 */
public class WorkRingResult  extends RequestBaseResult implements Serializable{

    public int is_black; // 是否被加入黑名单
    public int remind_count; // 提醒个数
    public int remind_person; // 是否在提醒人里（ 1、是；0、否 ）
    public String time;

    /**
     * Stays null until set or filled from a response, since nothing here initialises it.
     */
    public ArrayList<WorkRingDetailEntity> list;

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public int getRemind_count() {
        return remind_count;
    }

    public void setRemind_count(int remind_count) {
        this.remind_count = remind_count;
    }

    public int getRemind_person() {
        return remind_person;
    }

    public void setRemind_person(int remind_person) {
        this.remind_person = remind_person;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the stored list itself, so changes made through it change this result.
     */
    public ArrayList<WorkRingDetailEntity> getList() {
        return list;
    }

    public void setList(ArrayList<WorkRingDetailEntity> list) {
        this.list = list;
    }

    /**
     * Prints the fields of this class only; inherited ones such as error and msg are not included.
     */
    @Override
    public String toString() {
        return "WorkRingResult{" +
                "is_black=" + is_black +
                ", remind_count=" + remind_count +
                ", remind_person=" + remind_person +
                ", time='" + time + '\'' +
                ", list=" + list +
                '}';
    }
}
