/*
 * Carries the department and contact lists that UpdatedAll exposes through its updates field.
 */
package com.priderix.android.model;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;

import java.io.Serializable;
import java.util.List;

public class UpdatedContactsDept implements Serializable {

    public List<Dept> depts;
    public List<Contact> persons;

}
