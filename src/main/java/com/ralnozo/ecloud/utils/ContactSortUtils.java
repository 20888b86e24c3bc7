/*
 * Reorders contact lists in place for display. sortContactForSearch asks ECloudApp for each
 * person's login type, stores it as that element's status and puts people with a nonzero type
 * first, then those with zero, each group ordered by the default locale's Collator on title;
 * entries of other types follow in their old order. popRobotContact moves the entries that match
 * ECloudApp's robot list to the top.
 */
package com.ralnozo.ecloud.utils;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.model.RobotUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 通讯录排序类
 */
public final class ContactSortUtils {

    public static void sortContact(ArrayList<DeptElement> elementList){
    }

    /**
     * 通讯录搜索人员排序
     */
    public static void sortContactForSearch(ArrayList<DeptElement> elementList) {
        // 在线在上离线在下
        ArrayList<DeptElement> onLineList = new ArrayList<DeptElement>();
        ArrayList<DeptElement> offLineList = new ArrayList<DeptElement>();
        final Collator myCollator = Collator.getInstance();
        for (DeptElement element : elementList) {
            // 判断是否为人员
            if (element.getElementType() == 1) {
                int logintype = ECloudApp.i().getUserLogintype(element.getId());
                element.setStatus(logintype);
                int onLinetype = ECloudApp.i().getUserOnLineType(element.getId());
                if (logintype == 0) {
                    offLineList.add(element);
                } else {
                    onLineList.add(element);
                }
            }
        }

        Collections.sort(onLineList, new Comparator<DeptElement>() {

            @Override
            public int compare(DeptElement arg0, DeptElement arg1) {

                return myCollator.compare(arg0.getTitle(), arg1.getTitle());
            }
        });
        Collections.sort(offLineList, new Comparator<DeptElement>() {

            @Override
            public int compare(DeptElement arg0, DeptElement arg1) {
                return myCollator.compare(arg0.getTitle(), arg1.getTitle());
            }
        });
        // 从源集合中删除在线人员和离线人员
        elementList.removeAll(onLineList);
        elementList.removeAll(offLineList);
        // 将源集合放到离线人员和在线人员后面
        elementList.addAll(0, offLineList);
        elementList.addAll(0, onLineList);
        onLineList.clear();
        offLineList.clear();
    }

    /**
     * 将机器人用户放到通讯录最前面
     */
    public static void popRobotContact(ArrayList<DeptElement> elementList) {
        int robotSum = ECloudApp.i().robotList.size();
        // Walking from the last robot to the first and inserting each at index 0 keeps robotList
        // order: robots [A, B] move B and then A, giving A, B, then the rest.
        for (int i = robotSum - 1; i >= 0; i--) {
            RobotUser robot = ECloudApp.i().robotList.get(i);
            for (DeptElement element : elementList) {
                if (element.getElementType() == 1 && element.getId() == robot.getUserId()) {
                    DeptElement elementRobot = null;
                    elementRobot = element;
                    elementList.remove(element);
                    elementList.add(0, elementRobot);
                    // Only the first matching entry moves; the break is required, since continuing
                    // the for-each after remove throws ConcurrentModificationException.
                    break;
                }
            }
        }
    }
}
