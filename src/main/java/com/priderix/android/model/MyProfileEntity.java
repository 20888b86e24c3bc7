/*
 * Serializable profile of the user. It extends RequestBaseResult, so one object carries the
 * response result fields along with personal details. These include department and title ids,
 * contact data, MDM codes, card, face and level flags, work-circle values, and the nested gesture
 * lock settings.
 */
package com.priderix.android.model;

import com.priderix.android.model.response.RequestBaseResult;

import java.io.Serializable;

public class MyProfileEntity extends RequestBaseResult implements Serializable{

    public int id;
    public String uid;
    public String avatar;
    public String avatar_big;
    public String update_time;
    public String title;
    public String email;
    public String tel;
    public String mobile;
    public String addr;
    public String dept_name;
    /**
     * Department and title ids are strings here, unlike the int id above, so compare them as text.
     */
    public String dept_id;
    public String title_id;
    public int gender;
    public String birthday;


//表情
    public int imkey;

   public int is_show_wechat;
   public String wechat_num;
   public String hotline;

    //圆桌会议  排除人
    public int reset_todo;

    public String last_name;

    /**
     * person_id_mdm :
     * person_code_mdm :
     * dept_id_mdm : 4821
     */

    public String person_id_mdm;
    /**
     * MDM identifiers are strings. The sample shows they can be empty, as with person_id_mdm, or
     * numeric text, as with dept_id_mdm 4821.
     */
    public String person_code_mdm;
    public String dept_id_mdm;

    /**
     * sign : quickquick,brownfoxjumpover~~~
     * first_name :
     * card_pass : 1
     * unavailable : 0
     * orderby : 0
     */

    public String sign;
    public String first_name;
    /**
     * card_pass is a string, sample "1", while the neighbouring unavailable and orderby are ints.
     */
    public String card_pass;
    public int unavailable;
    public int orderby;

    /**
     * is_face : 0
     */

    public int is_face;
    public String fullName;

    /**
     * update_pass : 0
     * is_card : 0
     * card_detail :
     * level_auth : 0
     * workcirl_point_num : 0
     */

    public String update_pass;
    public int is_card;
    public String card_detail;
    public int level_auth;
    public int workcirl_point_num;
    public int auto_login_date;

    public String circle_backimg;
    public int status;
    public int is_delete;
    public int job_level;
    public String rn;

    /**
     * Nested object holding the gesture lock secret key, update time and module id list.
     */
    public GestureLockEntity gesture;

}
