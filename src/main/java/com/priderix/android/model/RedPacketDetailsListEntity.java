/*
 * Pairs a claim record with the contact who claimed it.
 */
package com.priderix.android.model;

import com.priderix.android.DBmodel.Contact;

/**
 * 红包详情列表的一行：领取记录及其领取人
 */
public class RedPacketDetailsListEntity {
    public Contact contact;
    public RedPacketDetailsItemEntity entity;
}
