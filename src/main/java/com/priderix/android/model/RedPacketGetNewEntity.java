/*
 * Pairs a received packet record with the contact of its sender.
 */
package com.priderix.android.model;

import com.priderix.android.DBmodel.Contact;

/**
 * 收到的红包记录及其发送人
 */
public class RedPacketGetNewEntity {
    public Contact contact;
    public RedPacketGetEntity entity;
}
