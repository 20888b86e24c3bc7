/*
 * A news message that extends PlatformMessage and holds a list of articles. parseJson reads the
 * top-level fields and an Articles array. parse walks the XML, starting a NewsItem at each item
 * start tag and adding it at the matching end tag. In both paths the message title comes from the
 * first article title that makes it non-empty.
 */
package com.ralnozo.ecloud.ec.model;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 图文列表消息
 * 
 */
public class NewsMessage extends PlatformMessage {
	/**
	 * Articles in document order; it is created empty by the constructor.
	 */
	private ArrayList<NewsItem> imageItems;
	
	private static final String ToUserElement = "ToUserName";
	private static final String FromUserElement = "FromUserName";
	private static final String CreateTimeElement = "CreateTime";
	private static final String ArticlesElement = "Articles";
	private static final String ItemElement = "item";
	private static final String TitleElement = "title";
	private static final String DescriptionElement = "description";
	private static final String PicUrlElement = "PicUrl";
	private static final String UrlElement = "Url";

	public NewsMessage() {
		super();
		this.imageItems = new ArrayList<NewsItem>();
		this.contenttype="news";
	}
	
	public ArrayList<NewsItem> getImageItems() {
		return this.imageItems;
	}

	/**
	 * Appends one item instead of replacing the list, despite the setter-style name.
	 */
	public void setImageItems(NewsItem imageItem) {
		this.imageItems.add(imageItem);
	}

	/**
	 * On a JSON error the message filled so far is returned, unlike MusicMessage.parseJson, which
	 * returns null.
	 */
	public static NewsMessage parseJson(String jsonStr) {
		NewsMessage imageMessage = new NewsMessage();
		JSONObject json;
		String tousername;
		String fromusername;
		String createtime;
		try {
			json = new JSONObject(jsonStr);
			tousername = json.getString("ToUserName");
			fromusername = json.getString("FromUserName");
			createtime = json.getString("CreateTime");
			imageMessage.setCreatetime(Integer.valueOf(createtime));
			imageMessage.setFromuser(fromusername);
			imageMessage.setTouser(tousername);

			JSONArray articles = json.getJSONArray("Articles");
			for (int i = 0; i < articles.length(); i++) {
				NewsItem imageItem = imageMessage.new NewsItem();
				JSONObject article = articles.getJSONObject(i);
				// Article keys are looked up in lower case: title, description, picurl and url.
				// optString gives "" for a missing key.
				String title = article.optString(TitleElement.toLowerCase());
				String description = article.optString(DescriptionElement
						.toLowerCase());
				String imageurl = article.optString(PicUrlElement
						.toLowerCase());
				String imagelink = article.optString(UrlElement.toLowerCase());
				imageItem.setTitle(title);
				// The message title is set only while it is empty. Starting from an empty title,
				// articles titled "", "A" and "B" leave it as "A".
				if ((TextUtils.isEmpty(imageMessage.getTitle())))
					imageMessage.setTitle(title);
				imageItem.setDescription(description);
				imageItem.setImageurl(imageurl);
				imageItem.setImagelink(imagelink);
				imageMessage.setImageItems(imageItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return imageMessage;
	};

	/**
	 * Tags match case-insensitively, so Title and title are both recognized. The title,
	 * description, PicUrl and Url tags must sit inside an item; outside one, imageItem is null,
	 * the exception ends parsing, and the items read so far are returned.
	 */
	public static NewsMessage parse(String xml) {
		NewsMessage imageMessage = null;
		NewsMessage.NewsItem imageItem = null;
		try {
			StringReader sr = new StringReader(xml);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(sr);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					imageMessage = new NewsMessage();
					break;
				case XmlPullParser.START_TAG:
					String element = xmlPullParser.getName();
					if (element.equalsIgnoreCase(ToUserElement)) {
						String tousername = xmlPullParser.nextText();
						imageMessage.setTouser(tousername);
					} else if (element.equalsIgnoreCase(FromUserElement)) {
						String fromusername = xmlPullParser.nextText();
						imageMessage.setFromuser(fromusername);
					} else if (element.equalsIgnoreCase(CreateTimeElement)) {
						String createtime = xmlPullParser.nextText();
						imageMessage.setCreatetime(Integer.valueOf(createtime));
					} else if (element.equalsIgnoreCase(ItemElement)) {
						// Each item start tag begins a new NewsItem. Fields before the next item
						// start tag go to this item.
						imageItem = imageMessage.new NewsItem();
					} else if (element.equalsIgnoreCase(TitleElement)) {
						String title = xmlPullParser.nextText();
						imageItem.setTitle(title);
						if ((TextUtils.isEmpty(imageMessage.getTitle())))
							imageMessage.setTitle(title);
					} else if (element.equalsIgnoreCase(DescriptionElement)) {
						String description = xmlPullParser.nextText();
						imageItem.setDescription(description);
					} else if (element.equalsIgnoreCase(PicUrlElement)) {
						String imageurl = xmlPullParser.nextText();
						imageItem.setImageurl(imageurl);
					} else if (element.equalsIgnoreCase(UrlElement)) {
						String imagelink = xmlPullParser.nextText();
						imageItem.setImagelink(imagelink);
					}
					break;
				case XmlPullParser.END_TAG:
					String endElement = xmlPullParser.getName();
					// The item is added only at its end tag, so an item left unclosed when parsing
					// stops is not added to the list.
					if (endElement.equalsIgnoreCase(ItemElement))
						imageMessage.setImageItems(imageItem);
					break;
				}
				// 每循环一次跳到下一个事件
				 eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageMessage;
	}

	/**
	 * An inner, non-static class, so instances are created through their message as
	 * imageMessage.new NewsItem().
	 */
	public class NewsItem {
		private String title;
		private String description;
		private String imageurl;
		private String imagelink;

		public String getTitle() {
			return this.title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getImageurl() {
			return this.imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		public String getImagelink() {
			return this.imagelink;
		}

		public void setImagelink(String imagelink) {
			this.imagelink = imagelink;
		}
	}

	
}
