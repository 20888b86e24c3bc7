/*
 * Loading panel that inflates a layout with a message and an image, and starts the image's frame
 * animation once. show and hide toggle only the inner main layout, and setLoadingText replaces the
 * message.
 */
package com.priderix.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.R;

public class DialogRelativeLayout extends RelativeLayout 
{

	private RelativeLayout layout_main;
	private TextView tv_message;
	private ImageView iv_loading;
	private AnimationDrawable loadingAnimation;
	
	
	/**
	 * This constructor inflates nothing, so the child view fields are set only by the attribute
	 * constructor.
	 */
	public DialogRelativeLayout(Context context) {
		super(context);
	}

	public DialogRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, this);
		
		setUpView();
		
	}
	
	private void setUpView()
	{
		this.layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		this.tv_message = (TextView) findViewById(R.id.tv_message);
		this.iv_loading = (ImageView) findViewById(R.id.iv_loading);
		// The image's background must be an AnimationDrawable, or this cast throws.
		this.loadingAnimation = (AnimationDrawable)this.iv_loading.getBackground();
		this.loadingAnimation.start();
	}
	
	
	public void show()
	{
		this.layout_main.setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		this.layout_main.setVisibility(View.GONE);
	}
	
	public void setLoadingText(String Text)
	{
		this.tv_message.setText(Text);
	}

}
