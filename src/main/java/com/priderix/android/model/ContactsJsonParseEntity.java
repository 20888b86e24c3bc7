/*
 * Serializable container for a list of Dept rows, a list of Contact rows and a time string.
 */
package com.priderix.android.model;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;

import java.io.Serializable;
import java.util.List;

/**
 * 部门表和人员表*/
public class ContactsJsonParseEntity implements Serializable{

    public List<Dept> depts;
    public List<Contact> persons;
    public String time;
}
