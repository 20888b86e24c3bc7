/*
 * Serializable meeting notice with conference id and type, start and end times, invitees,
 * location, title and an integer message type. Times are kept as strings.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class MeetingEntity
  implements Serializable
{
  public String confid;
  public String conftype;
  public String endtime;
  public String invite;
  public String invitename;
  public String invitetype;
  public String location;
  public int msgtype;
  public String starttime;
  public String title;
}
