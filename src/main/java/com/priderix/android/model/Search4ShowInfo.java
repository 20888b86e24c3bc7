/*
 * Serializable search result group: a list of MessageReminder hits under a type name.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Search4ShowInfo implements Serializable {
    public ArrayList<MessageReminder> searchResult;
    public String typeName;

}
