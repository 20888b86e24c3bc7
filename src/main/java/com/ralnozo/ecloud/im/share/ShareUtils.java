/*
 * Collects helpers for sharing: fetching a page over HTTP, picking image URLs out of a page or its
 * HTML, sizing a remote file, Base64-encoding a local image, and building or reading JSON strings.
 * info2JSon for link articles and uploadImage for image posts write the same publish keys with
 * different fixed values. list2Json pairs with json2List, and share2Json pairs with getShareText
 * and getShareSingleImage; each pair shares its key names. The JSON methods log their errors and
 * return null, an empty value or a partial result rather than throwing.
 */
package com.ralnozo.ecloud.im.share;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.ralnozo.ecloud.utils.ImageUtil;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShareUtils {

	/**
	 * Issues a GET with 5-second connect and read timeouts and decodes the whole body as UTF-8.
	 * Any network error propagates, and the stream and connection are released either way.
	 */
	public String getHtml(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream inStream = null;
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			return new String(data, "utf-8");
		} finally {
			FileHelper.close(inStream);
			conn.disconnect();
		}
	}

	/**
	 * 通过Value查找Key
	 * 
	 * @param map
	 *            传入的map对象
	 * @param value
	 *            期望得Key的Value
	 * @return key
	 */
	public static String getKeyByValue(Map map, String value) {
		String keys = "";
		// Every entry is checked and a later match overwrites an earlier one, so with duplicate
		// values the last key in the map's iteration order wins. No match returns the empty
		// string.
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String obj = entry.getValue().toString();
			if (obj != null && obj.equals(value)) {
				keys = (String) entry.getKey();
			}
		}
		return keys;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes the stream itself, so
	 * callers need not close it.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

	// 通过jsoup得到图片链接
	public List<String> getImgsToJsoup(String html) throws IOException {
		List<String> strings = new ArrayList<String>();
		// The argument is handed to Jsoup.connect, so it must be a page URL rather than HTML text;
		// Jsoup fetches and parses that page.
		Document doc = Jsoup.connect(html).get();
		Elements imgs = doc.select("[src]");
		for (Element src : imgs) {
			// abs:src resolves each src attribute against the page URL, and a URL qualifies if it
			// contains logo, jpg or png anywhere.
			if (src.attr("abs:src").contains("logo") || src.attr("abs:src").contains("jpg")
					|| src.attr("abs:src").contains("png")) {
				// The size check runs before the add, so collection stops once three URLs are
				// held: a fourth match sees size 3 and breaks.
				if (strings.size() > 2) {
					break;
				}
				strings.add(src.attr("abs:src"));
			}
		}

		return strings;
	}

	// 从网页上获取的html字符串
	public List<String> getImgs(String html) {
		List<String> list = new ArrayList<String>();
		List<String> urlstr = new ArrayList<String>();
		// 网址提取 以http://开头
		Pattern pattern = Pattern.compile("http://[\\d\\w.\\/\\-\\?\\=]+");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			String imgurl = matcher.group();
			// http matches are kept if they contain cms-bucket, logo, png or jpg; the https
			// matches below are kept only for png, jpg or logo.
			if (imgurl.contains("cms-bucket")) {
				list.add(imgurl);
			} else if (imgurl.contains("logo")) {
				list.add(imgurl);
			} else if (imgurl.contains("png") || imgurl.contains("jpg")) {
				list.add(imgurl);
			}
		}

		Pattern pattern2 = Pattern.compile("https://[\\d\\w.\\/\\-\\?\\=]+");
		Matcher matcher2 = pattern2.matcher(html);
		while (matcher2.find()) {
			String imgurl = matcher2.group();
			if (imgurl.contains("png") || imgurl.contains("jpg")) {
				list.add(imgurl);
			} else if (imgurl.contains("logo")) {
				list.add(imgurl);
			}
		}

		// All http hits come before all https hits. This pass drops repeats while keeping each
		// URL's first position, e.g. [a, b, a] becomes [a, b].
		for (String i : list) {
			if (!urlstr.contains(i)) {
				urlstr.add(i);
			}
		}
		return urlstr;
	}

	public static String getFileSize(String filePath) throws MalformedURLException {
		HttpURLConnection urlcon = null;
		String size = "";
		DecimalFormat fnum = new DecimalFormat("#0.000");
		URL url = new URL(filePath);
		try {
			urlcon = (HttpURLConnection) url.openConnection();
			// getContentLength opens the connection and returns bytes. Dividing by 1024.0 and
			// formatting with #0.000 turns 1536 into 1.500, and an unknown length of -1 into
			// -0.001.
			size = fnum.format((urlcon.getContentLength() / 1024.0));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			urlcon.disconnect();
		}
		return size;
	}

	public static String info2JSon(String userCode, String pubWordsContent, String workoID, String articleUrl,
			String workoFrom, String articleIconUrl, String articleTile, String articleContent, String isAnonymous,
			String data, String rangeName, int ranges) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pubUserName", userCode);
			jsonObject.put("pubWordsContent", pubWordsContent);// 内容
			// pubImages holds the text of an empty JSON array, [], rather than a nested array.
			jsonObject.put("pubImages", new JSONArray().toString());
			jsonObject.put("workoID", workoID);
			jsonObject.put("workoFrom", workoFrom);// 来源网站
			jsonObject.put("articleUrl", articleUrl.toString());// 链接地址
			jsonObject.put("articleIconUrl", articleIconUrl);// 网页缩略图片
			jsonObject.put("articleTitle", articleTile);// 文章标题
			jsonObject.put("articleContent", articleContent);
			// isArticle is 1 here and 0 in uploadImage; besides the article fields, this is where
			// the two payloads differ.
			jsonObject.put("isArticle", 1);// 类型
			jsonObject.put("isAnonymous", isAnonymous);// 是否匿名
			jsonObject.put("pubTime", data);
			jsonObject.put("ranges", ranges);//权限范围
			jsonObject.put("rangeName", rangeName);
			System.out.println(jsonObject.toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException yields null, not an empty string, so callers must check for it.
			return null;
		}
	}

	public static String list2Json(List<String> list) {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		for (String string : list) {
			try {
				array.put(string);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The array is wrapped under LongForShareImagesData, the key that json2List reads
			// back.
			jsonObject.put("LongForShareImagesData", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static List<String> json2List(String imgsJson) {
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(imgsJson);
			JSONArray array = jsonObject.getJSONArray("LongForShareImagesData");
			for (int i = 0; i < array.length(); i++) {
				String string = array.getString(i);
				list.add(string);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parse errors are only logged, so the list returned holds whatever was added before the
		// failure, usually nothing.
		return list;
	}

	public static String share2Json(String Textcontent, String SingleImgContent) {
		JSONObject jsonObject = new JSONObject();
		try {
			// TextNameUrl and SingleName are the keys read by getShareText and
			// getShareSingleImage. Each reader returns the empty string when parsing fails or its
			// key is absent.
			jsonObject.put("TextNameUrl", Textcontent);
			jsonObject.put("SingleName", SingleImgContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String getShareText(String string) {
		String string2 = "";
		try {
			JSONObject jsonObject = new JSONObject(string);
			string2 = jsonObject.getString("TextNameUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string2;
	}

	public static String getShareSingleImage(String string) {
		String string2 = "";
		try {
			JSONObject jsonObject = new JSONObject(string);
			string2 = jsonObject.getString("SingleName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string2;
	}

	// 把本地图片转换成Base64字符串
	public static String image2Base64(String sourcePath) {
		Bitmap bm = ImageUtil.decodeImage(sourcePath);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes the decoded bitmap as JPEG at quality 40, then Base64-encodes it with
			// NO_WRAP, giving one line with no line breaks.
			bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			baos.flush();
			byte[] imgBytes = baos.toByteArray();
			baos.close();
			return Base64.encodeToString(imgBytes, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("ln", "转换失败");
		}
		return "";
	}

	public static String uploadImage(String userCode, String pubWordsContent, String isAnonymous, String data,
			List<String> lists, String rangeName, int ranges) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pubUserName", userCode);
			jsonObject.put("pubWordsContent", pubWordsContent);// 内容
			// lists.toString() stores the Java list form as a string, e.g. [a.jpg, b.jpg] for two
			// entries, not a JSON array.
			jsonObject.put("pubImages", lists.toString());
			jsonObject.put("workoID", "");
			// Image posts use a fixed OUTER_SHARE source and leave the article fields blank.
			jsonObject.put("workoFrom", "OUTER_SHARE");// 来源网站
			jsonObject.put("articleUrl", "");// 链接地址
			jsonObject.put("articleIconUrl", "");// 网页缩略图片
			jsonObject.put("articleTitle", "");// 文章标题
			jsonObject.put("isArticle", 0);// 类型
			jsonObject.put("isAnonymous", isAnonymous);// 是否匿名
			jsonObject.put("pubTime", data);
			jsonObject.put("ranges", ranges);//权限范围
			jsonObject.put("rangeName", rangeName);
			System.out.println(jsonObject.toString());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
