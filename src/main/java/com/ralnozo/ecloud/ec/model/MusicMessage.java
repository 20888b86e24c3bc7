/*
 * A music message that extends PlatformMessage. parseJson builds it from JSON and parse builds it
 * from XML. Both fill in the recipient, sender, creation time, title, description and two music
 * urls. The constructor sets contenttype to music before any field is parsed.
 */
package com.ralnozo.ecloud.ec.model;

import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MusicMessage extends PlatformMessage{
	private String title;
	private String description;
	private String musicurl;
	private String hqmusicurl;
	
	/**
	 * Tag names that parse matches case-insensitively. parseJson uses literal keys with the same
	 * spelling.
	 */
	private static final String ToUserElement = "ToUserName";
	private static final String FromUserElement = "FromUserName";
	private static final String CreateTimeElement = "CreateTime";
	private static final String TitleElement = "Title";
	private static final String DescriptionElement = "Description";
	private static final String MusicUrl = "MusicUrl";
	private static final String HQMusicUrl = "HQMusicUrl";
	@Override
	public String getTitle() {
		return this.title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return this.description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getMusicurl() {
		return this.musicurl;
	}
	public void setMusicurl(String musicurl) {
		this.musicurl = musicurl;
	}
	public String getHqmusicurl() {
		return this.hqmusicurl;
	}
	public void setHqmusicurl(String hqmusicurl) {
		this.hqmusicurl = hqmusicurl;
	}
	public MusicMessage() {
		super();
		this.contenttype="music";
	}

	/**
	 * Every key is required: a missing key makes getString throw JSONException, and the method
	 * then returns null instead of a partial message.
	 */
	public static MusicMessage parseJson(String jsonStr) {
		MusicMessage musicMessage = new MusicMessage();
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			
			String tousername = json.getString("ToUserName");
			String fromusername = json.getString("FromUserName");
			String createtime = json.getString("CreateTime");
			String title = json.getString("Title");
			String description = json.getString("Description");
			String musicurl = json.getString("MusicUrl");
			String hqmusicurl = json.getString("HQMusicUrl");
			musicMessage.setTouser(tousername);
			musicMessage.setFromuser(fromusername);
			// CreateTime must be an integer string within int range. For example, "1400000000"
			// fits, while a value above 2147483647 throws NumberFormatException, which this catch
			// does not handle.
			musicMessage.setCreatetime(Integer.valueOf(createtime));
			musicMessage.setTitle(title);
			musicMessage.setDescription(description);
			musicMessage.setMusicurl(musicurl);
			musicMessage.setHqmusicurl(hqmusicurl);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return musicMessage;
	}
	/**
	 * The message is created at START_DOCUMENT, and unknown tags are skipped. Any exception is
	 * printed and whatever was read up to then is returned, so fields after the failure point stay
	 * unset.
	 */
	public static MusicMessage parse(String xml) {
		MusicMessage musicMessage = null;
		try {
			StringReader sr = new StringReader(xml);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(sr);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					musicMessage = new MusicMessage();
					break;
				case XmlPullParser.START_TAG:
					String element = xmlPullParser.getName();
					if (element.equalsIgnoreCase(ToUserElement)) {
						// nextText returns the element's text and moves to its end tag, so the
						// following next call reaches the next event.
						String tousername = xmlPullParser.nextText();
						musicMessage.setTouser(tousername);
					} else if (element.equalsIgnoreCase(FromUserElement)) {
						String fromusername = xmlPullParser.nextText();
						musicMessage.setFromuser(fromusername);
					} else if (element.equalsIgnoreCase(CreateTimeElement)) {
						String createtime = xmlPullParser.nextText();
						musicMessage.setCreatetime(Integer.valueOf(createtime));
					} else if (element.equalsIgnoreCase(TitleElement)) {
						String title = xmlPullParser.nextText();
						musicMessage.setTitle(title);
					} else if (element.equalsIgnoreCase(DescriptionElement)) {
						String description = xmlPullParser.nextText();
						musicMessage.setDescription(description);
					} else if (element.equalsIgnoreCase(MusicUrl)) {
						String musicurl = xmlPullParser.nextText();
						musicMessage.setMusicurl(musicurl);
					} else if (element.equalsIgnoreCase(HQMusicUrl)) {
						String hqmusicurl = xmlPullParser.nextText();
						musicMessage.setHqmusicurl(hqmusicurl);
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicMessage;
	}
}
