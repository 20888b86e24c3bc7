/*
 * Serializable pair of Dept and Contact lists, like ContactsJsonParseEntity but without a time
 * field.
 */
package com.priderix.android.model;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;

import java.io.Serializable;
import java.util.List;

public class DeleteContactsDept implements Serializable {

    public List<Dept> depts;
    public List<Contact> persons;
}
