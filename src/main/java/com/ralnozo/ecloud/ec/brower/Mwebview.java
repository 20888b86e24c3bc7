/*
 * Wraps a GestureWebView for in-app pages. The constructor records an app-private cache directory,
 * then initWebView applies settings, installs the shared WebViewClient and loads the first URL.
 * For each navigation the client chooses one of three routes: open the link in a new
 * BrowserActivity, hand tel, mailto and sms links to the system, or load the link in this view. At
 * every page start the client copies the login token into a cookie, but only for the app's own
 * hosts. onRefresh stops any current load and loads a given address again in the same view.
 */
package com.ralnozo.ecloud.ec.brower;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;

import com.ralnozo.ecloud.api.BaseRequest;
import com.ralnozo.ecloud.component.GestureWebView;
import com.ralnozo.ecloud.im.fragment.HomeFragment;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class Mwebview {
	private GestureWebView webView = null;
	private Context context;
	/**
	 * Path of the app-private directory named cache. It is used as both the app cache path and the
	 * database path, and getAppCachePath exposes it.
	 */
	private String appCacheDir = null;
	private StringUtil stringUtil = new StringUtil();

	public Mwebview(Context cont, GestureWebView gesWebView, String url) {
		this.context = cont;
		this.webView = gesWebView;
		// This must be resolved before initWebView runs, because initWebView passes appCacheDir to
		// the settings.
		this.appCacheDir = cont.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		initWebView(url);
	}

	public String getAppCachePath() {
		return this.appCacheDir;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
        
		try {
			// setFindIsUp is looked up by reflection so the build does not depend on it. Where the
			// method is absent, getMethod throws and the empty catch leaves the view as it is.
			Method	method = WebView.class.getMethod(
							// for android.webkit.WebView API < 11
							"setFindIsUp", Boolean.TYPE);
			method.invoke(this.webView, true);
		} catch (Throwable ignored) {}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);//启用DOM存储

		//对于webview在初始化时通过调用webView.getSettings().getUserAgentString()即可获取到默认的UserAgent，然后通过调用WebSettings的setUserAgentString方法将新的UserAgent设置进去即可。
		String ua = webView.getSettings().getUserAgentString(); //获取默认的UserAgent
		// This writes back the unchanged default string, so requests keep the platform user agent.
		webSettings.setUserAgentString(ua); //设置新的UserAgent
		@SuppressWarnings("deprecation")
		WebSettings.PluginState plStat = WebSettings.PluginState.ON;
		webSettings.setPluginState(plStat);//支持插件

		webSettings.setAppCachePath(appCacheDir);//设置缓存的路径
		webSettings.setDatabasePath(appCacheDir);
	    // LOAD_NO_CACHE makes page loads skip the HTTP cache and fetch from the network.
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		 webSettings.setBuiltInZoomControls(true);
		 webSettings.setJavaScriptEnabled(true);
		 //支持缩放
		 webSettings.setSupportZoom(true);
		 //设置缓存容量
		 setPageCacheCapacity(webSettings);

		// The client is installed before loadUrl so that the first navigation already goes through
		// its callbacks.
		this.webView.setWebViewClient(this.viewClient);
		
		this.webView.loadUrl(url);
	}

	
	
	/**
	 * This is a field initializer, so it runs before the constructor body and the client is
	 * non-null when initWebView installs it.
	 */
	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView takes no further action for a missing url or view.
			if (url == null || view == null) return true;
			System.out.println("shouldOverrideUrlLoading url============>>>"
							+ url);
			if (url.contains("TARGET_NEW")) {
				try {
					String turl = url.replace("TARGET_NEW", "");
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("titlename", "");
					intent.putExtra("url", turl);
					intent.putExtra("baidumap", turl);
					intent.putExtra("closeflag", 3);
					
					// VIEWSHOW_NOHEAD sets extra "1" to "0", otherwise it is "1". That marker
					// stays in the url that is passed on.
					if(turl.contains("VIEWSHOW_NOHEAD"))
						intent.putExtra("1", "0");//1 在窗口显示,0 隐藏窗口
					else
						intent.putExtra("1", "1");// 显示窗口
					
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				// The hit test result describes what the user last touched. Only an anchor tap is
				// routed here; any other type returns false, so the WebView loads the url itself.
				HitTestResult hitResult = view.getHitTestResult();
				if (hitResult != null) {
					int hitType = hitResult.getType();

					if (hitType == HitTestResult.SRC_ANCHOR_TYPE) {
						// The scheme test is a prefix check on the lowercased url, so TEL:123 and
						// tel:123 both go to the system through ACTION_VIEW. Other anchors are
						// loaded in this view, and returning true stops the default load.
						String lowerurl = url.toLowerCase(Locale.CHINA);
						if (lowerurl.startsWith("tel")
								|| lowerurl.startsWith("mailto")
								|| lowerurl.startsWith("sms")) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							view.loadUrl(url);
						}
						return true;
					} else if (hitType == HitTestResult.UNKNOWN_TYPE) {
						return false;
					} else
						return false;
				} else {
					// With no hit test result, the url is routed the same way as an anchor tap.
					String lowerurl = url.toLowerCase(Locale.CHINA);
					if (lowerurl.startsWith("tel")
							|| lowerurl.startsWith("mailto")
							|| lowerurl.startsWith("sms")) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						view.loadUrl(url);
					}
				}
			}

			// Reached after the TARGET_NEW branch and the no-hit-result branch; true tells the
			// WebView that this method already handled the url.
			return true;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			System.out.println("onPageStarted url============>>>" + url);
			// The token cookie is set again for each page that starts.
			setToken(url);
			 CookieManager.getInstance();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Once loading ends, this runs a script that passes the inner markup of the html
			// element to window.local_obj.showSource.
			view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('html')[0].innerHTML+'');");

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {	
			// Cancelling refuses the load on any certificate error, so such pages do not display.
			handler.cancel();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			System.out.println("onLoadResource shouldOverrideUrlLoading url============>>>" + url);
		}
	};

	/**
	 * 获取和设置token到cookie
	 * 
	 * @param url
	 */
	private void setToken(String url) {
		CookieManager cms = null;
		
			cms = CookieManager.getInstance();
			// Only urls on the host of BaseRequest.pwdUrl or BaseRequest.getTokenUrl receive the
			// token. A url without a host, such as about:blank, returns here.
			String host = Uri.parse(url).getHost();
			// 令牌只交给本应用自己的服务器（OA 与发令牌的 IM 服务器），不给其他站点
			if (host == null || !(host.equals(Uri.parse(BaseRequest.pwdUrl).getHost()) || host.equals(Uri.parse(BaseRequest.getTokenUrl).getHost()))) {
				return;
			}
			// An empty token is logged rather than set. The token string is passed as the whole
			// cookie, so it must already be in name=value form.
			if(HomeFragment.ralnozoToken.length()>0){
				cms.setCookie(url, HomeFragment.ralnozoToken);
				System.out.println("set cookie=====>>" + url);
			}else{
				DBLog.writeRalnozoMesage("Mwebview token is null");
			}
		
	}
	/**
	 * 定制缓存的页面
	 * @param webSettings
	 */
    protected void setPageCacheCapacity(WebSettings webSettings) {
        try {
            // WebSettingsClassic exists only on some Android versions, so it is reached by
            // reflection. If the class is missing, the error is printed and the settings stay as
            // they are. Otherwise the page cache capacity is set to 5.
            Class<?> webSettingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
            Method method = webSettingsClassicClass.getMethod("setPageCacheCapacity", int.class);
            method.invoke(webSettings, 5);
        } catch (ClassNotFoundException e) {
            System.out.println("No such class: " + e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

	public void onRefresh(String dburl) {
		// 强行重新渲染已加载过的url
		webView.stopLoading();
		webView.loadUrl(dburl);
	}

	/**
	 * Prints the html it receives. showSource has the same name as the function called by the
	 * onPageFinished script.
	 */
	final class InJavaScriptLocalObj {
		public void showSource(String html) {
			System.out
					.println("html=======>>" + html);
		}
	}
	
}
