/*
 * Serializable record for one item of the list in CollectCommon. It pairs a person id with a
 * contact person id, plus a deletion flag and string timestamps.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class CommonList  implements Serializable {
    /**
     * create_time : 2016-07-29 17:22:59
     * id : 1
     * is_delete : 0
     * update_time : 2016-07-29 17:22:59
     * person_id : 1
     * contact_person_id : 1
     */

    public String create_time;
    public int id;
    public int is_delete;
    public String update_time;
    public int person_id;
    public int contact_person_id;
}
