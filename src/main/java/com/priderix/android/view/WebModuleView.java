/*
 * Shows one home-page module as a RelativeLayout: a BridgeWebView that loads the entity's
 * h5_address, an optional title bar with icon, name and a "more" link, and a separator strip. The
 * three-argument constructor binds the inflated views and their listeners in init, configures the
 * WebView, then fills everything through setUI, which can be called again for another entity. The
 * field ourl holds the address last loaded: setUI writes it, and the WebView client reads it to
 * tell the module's own page from links, which open in HtmlViewActivity instead.
 */
package com.priderix.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.priderix.android.R;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.utility.HttpUtils;
import com.priderix.android.utility.ImageUtils;

public class WebModuleView extends RelativeLayout {
    private final String TAG = "WebModuleView";
    private BridgeWebView web;
    private HomeModuleEntity entity;
    private boolean isInterval = true;
    private TextView tv_more;
    private TextView tv_web;
    private ImageView iv_web;
    private View view_interval;
    private RelativeLayout web_title;
    private Context mContext;
    /**
     * Does not inflate the layout, so the view fields stay null until init runs, and only the
     * three-argument constructor calls init.
     */
    public WebModuleView(Context context){
        super( context );
        mContext = context;
    }


    public WebModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Order matters: init must bind web and the text views before WebViewSettings and setUI use
     * them.
     */
    public WebModuleView(Context context, HomeModuleEntity entity, boolean isInterval) {
        super( context );
        mContext = context;
        this.isInterval = isInterval;
        this.entity = entity;
        init();
        WebViewSettings();
        setUI( entity, isInterval );
    }


   /**
    * The page is reloaded only when the entity's h5_address differs from the one last loaded or
    * GlobalPamas.is_Refresh is set, so binding the same entity again keeps the current page.
    * h5_address must not be null, since equals is called on it. isFinished is cleared here and set
    * again by onPageFinished.
    */
   public void setUI( HomeModuleEntity entity, boolean isInterval){
        isFinished = false;
       if (!entity.h5_address.equals( ourl )){
           ourl = entity.h5_address;
           HttpUtils.loadUrl( mContext, entity.h5_address, web );

       }
        else if (GlobalPamas.is_Refresh)
       {
           ourl = entity.h5_address;
           HttpUtils.loadUrl( mContext, entity.h5_address, web );

       }
       // An empty or null more_address hides both the "more" link and the whole title bar, so icon
       // and name appear only for modules that link to a full page.
       if (TextUtils.isEmpty( entity.more_address )){
           tv_more.setVisibility( View.GONE );
           web_title.setVisibility( View.GONE );
       }
       else{
           ImageUtils.loadPathIcon( "", entity.module_img, iv_web, -1 );
           tv_web.setText( entity.name );
           tv_more.setVisibility( View.VISIBLE );
           web_title.setVisibility( View.VISIBLE );
       }
       if (isInterval){
           view_interval.setVisibility(View.VISIBLE);
       }
       else{
           view_interval.setVisibility(GONE);
       }

   }

    /**
     * Needs web bound by init. Zoom, wide viewport and overview mode let a page wider than the
     * module scale down to fit.
     */
    public void WebViewSettings(){

        WebSettings webSettings = web.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);

        // setMixedContentMode exists from API 21, and compatibility mode lets a secure page load
        // some insecure content.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setDomStorageEnabled( true );
        // One private app directory named "cache" serves as both the app cache path and the
        // database path; getDir creates it if it is missing.
        String cacheDirPath = mContext.getDir("cache", 0).getPath();
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath( cacheDirPath);
        webSettings.setDatabasePath(cacheDirPath);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDefaultTextEncodingName("UTF-8");

        web.setDefaultHandler(new DefaultHandler());
        web.requestFocus();
        web.requestFocus(View.FOCUS_DOWN);
    }

    private void init(){
        LayoutInflater.from(mContext).inflate(R.layout.layout_module_web, this);
        view_interval = (View) findViewById(R.id.view_interval);
        web_title = (RelativeLayout)findViewById( R.id.web_title ) ;
        web = (BridgeWebView) findViewById( R.id.web_module);
        iv_web = (ImageView)findViewById( R.id.iv_module_web );
        tv_web = (TextView)findViewById( R.id.tv_module_web );
        tv_more = (TextView)findViewById( R.id.tv_more  );

        // Opens the module's full page, passing more_address and the module name as the extras
        // "gotoURL" and "moduleName".
        tv_more.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HtmlViewActivity.class);
                intent.putExtra( "gotoURL", entity.more_address );
                intent.putExtra("moduleName", entity.name);
                mContext.startActivity( intent );
            }
        } );
        web.setWebViewClient( new BridgeWebViewClient( web ){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation away from the module's own address opens in HtmlViewActivity, and
                // returning true keeps this view on its page. The module's own address and the
                // bridge message URLs ("yy://") go through the bridge client.
                boolean b = true;
                // Example: with ourl set to page A, a tap on a link to page B starts
                // HtmlViewActivity and returns true, so this view stays on A, while a load of A
                // itself falls through to the bridge client.
                if (!ourl.equals( url ) && !url.startsWith( "yy://" )){

                    Intent intent = new Intent(mContext, HtmlViewActivity.class);
                    intent.putExtra( "gotoURL", url );
                    intent.putExtra("moduleName", entity.name);
                    mContext.startActivity( intent );
                }else {b = super.shouldOverrideUrlLoading( view, url );}
                return b;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the load as done; setUI clears this flag before each bind.
                isFinished = true;
            }



            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }


        } );


    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

            }
        }
    };

    private String url = "";
    private boolean isFinished = false;
    private String ourl ="";




}
