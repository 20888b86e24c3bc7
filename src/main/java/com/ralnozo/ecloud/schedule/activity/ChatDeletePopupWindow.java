/*
 * Bottom-bar popup with two buttons that share one click listener, so the caller tells delete from
 * forward by the clicked view's id. The window starts with both buttons disabled. Callers enable
 * them through setCanClick once items are chosen and may recolour them with setTextColor.
 */
package com.ralnozo.ecloud.schedule.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralnozo.ecloud.R;

/**
 * 聊天多选时底部的操作栏：删除、转发，点击交给构造时传入的监听
 */
public class ChatDeletePopupWindow extends PopupWindow {

	private Button deleteButton;
	private Button forwardButton;

	public ChatDeletePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated with no parent, so the layout root's own size params are ignored and the size
		// comes from the setWidth and setHeight calls below.
		View view = LayoutInflater.from(context).inflate(R.layout.chat_delete_popupwindow, null);
		deleteButton = (Button) view.findViewById(R.id.popupwindow_delete_btn);
		forwardButton = (Button) view.findViewById(R.id.popupwindow_forwarding_btn);
		deleteButton.setOnClickListener(itemsOnClick);
		forwardButton.setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 不抢焦点，聊天列表仍可点选条目
		setFocusable(false);
		// Colour 0 is fully transparent, so only the inflated layout is drawn.
		setBackgroundDrawable(new ColorDrawable(0));
		// 未选中任何条目前操作不可用
		setCanClick(false);
	}

	/**
	 * 两个按钮的文字颜色
	 */
	public void setTextColor(int color) {
		deleteButton.setTextColor(color);
		forwardButton.setTextColor(color);
	}

	/**
	 * 两个按钮是否可点
	 */
	public void setCanClick(boolean canClick) {
		deleteButton.setEnabled(canClick);
		forwardButton.setEnabled(canClick);
	}
}
