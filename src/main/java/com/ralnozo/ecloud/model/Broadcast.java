/*
 * Record of one broadcast message with public fields and no logic: title, content, sender, times,
 * link and subject.
 */
package com.ralnozo.ecloud.model;

public class Broadcast {
	public int Id;
	public String Title;
	public String Content;
	public String SendUser;
	public int SendTime;
	public String url;
	public long cdate;
	public String subject;
	public String subtype;
}
