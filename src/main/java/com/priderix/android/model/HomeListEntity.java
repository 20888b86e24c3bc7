/*
 * Serializable content for one home page module, with separate ad, notice and to-do lists and an
 * id list. Each list starts empty, so callers can add to it without null checks.
 */
package com.priderix.android.model;

import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.view.ADModuleView;
import com.priderix.android.view.NoticeModuleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *               首页data集合里面的值
 *
 */

public class HomeListEntity implements Serializable {

    public List<ADModuleView.ADModule>adModule = new ArrayList<>();
    public List<NoticeModuleView.NoticeModule>noticeModule = new ArrayList<>();
    public List<MessageModel> toDoModule=new ArrayList<>();
    public List<String>ids = new ArrayList<>();
}
