/*
 * Message sync response: a time string, integer ids under dropid, and a list of MessageModel
 * records, with a fixed serialVersionUID.
 */
package com.priderix.android.model.response;

import com.priderix.android.DBmodel.MessageModel;

import java.io.Serializable;
import java.util.List;

public class MessagesResult extends RequestBaseResult implements Serializable {
    private static final long serialVersionUID = 833357379424111822L;
    public String time;
    public List<Integer> dropid;
    public List<MessageModel> message;

}
