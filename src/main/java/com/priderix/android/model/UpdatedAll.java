/*
 * Holds one sync payload: updated records, deleted records and a time string.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class UpdatedAll implements Serializable {

    public UpdatedContactsDept updates;
    public DeleteContactsDept deletes;
    public String time;
}
