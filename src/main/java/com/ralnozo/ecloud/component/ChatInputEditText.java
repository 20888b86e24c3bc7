/*
 * An EditText that catches the paste action and checks whether the clipboard points at a local
 * image, video or audio file. When it does, the path goes to an IPasteMimeFileSend callback and no
 * text is pasted. On Honeycomb and later the kind comes from the clip's label, and the path is the
 * first item's text. On older releases it reads plain clipboard text that starts with an
 * ecloud-copy- prefix and removes the prefix. Anything else goes to the normal paste, except an
 * empty clipboard on newer releases, which consumes the paste and inserts nothing.
 */
package com.ralnozo.ecloud.component;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.File;

public class ChatInputEditText extends EditText {
	/**
	 * Receives the pasted file paths and is called directly by the paste handling, so it has to be
	 * set before a matching paste.
	 */
	private IPasteMimeFileSend pasteImageSend;

	public ChatInputEditText(Context context) {
		super(context);
	}

	public ChatInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPasteImageSend(IPasteMimeFileSend pasteImageSend) {
		this.pasteImageSend = pasteImageSend;
	}

	private static final int ID_PASTE = android.R.id.paste;

	@SuppressLint("NewApi")
	@Override
	public boolean onTextContextMenuItem(int id) {
		// Only the paste menu item is handled here; cut, copy and every other id go straight to
		// the superclass.
		if (id == ID_PASTE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cm = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (!cm.hasPrimaryClip()) {
					return true;
				} else {
					ClipDescription des = cm.getPrimaryClipDescription();
					// File references arrive as plain-text clips, and the label, not the MIME
					// type, tells the three kinds apart.
					if (des.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						// 获取复制、剪切的文本内容
						ClipData cdText = cm.getPrimaryClip();
						CharSequence label = cdText.getDescription().getLabel();
						if (label != null
								&& label.equals("copy-image")) {
							Item item = cdText.getItemAt(0);
							CharSequence imagePath = item.getText();
							File imageFile = new File(imagePath.toString());
							// If the file no longer exists, the code falls through to the
							// superclass, which pastes the path as ordinary text.
							if (imageFile.exists()) {
								pasteImageSend.onPasteImage(imagePath
										.toString());
								return true;
							}

						}else if (label != null
								&& label.equals("copy-video")) {
							Item item = cdText.getItemAt(0);
							CharSequence imagePath = item.getText();
							File imageFile = new File(imagePath.toString());
							if (imageFile.exists()) {
								pasteImageSend.onPasteVideo(imagePath
										.toString());
								return true;
							}

						} else if (label != null
								&& label.equals("copy-audio")) {
							
							Item item = cdText.getItemAt(0);
							CharSequence imagePath = item.getText();
							// Audio paths go to the callback without the file-existence check that
							// image and video paths get.
							pasteImageSend.onPasteAudio(imagePath.toString());
							return true;
							
						}
					}
				}
			} else {
				// Before Honeycomb only the text clipboard is available, so the kind is carried as
				// a prefix on the text itself.
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);

				CharSequence text = cm.getText();
				if (!TextUtils.isEmpty(text)) {
					String copyText = text.toString();
					if (copyText.startsWith("ecloud-copy-image:")) {
						// The path is everything after the prefix; for example,
						// "ecloud-copy-image:/sdcard/a.jpg" gives "/sdcard/a.jpg".
						String imagepath = copyText.substring("ecloud-copy-image:"
								.length());
						File imageFile = new File(imagepath);
						if (imageFile.exists()) {
							pasteImageSend.onPasteImage(imagepath);
							return true;
						}
					} else if (copyText.startsWith("ecloud-copy-video:")) {
						String imagepath = copyText.substring("ecloud-copy-video:"
								.length());
						File imageFile = new File(imagepath);
						if (imageFile.exists()) {
							pasteImageSend.onPasteVideo(imagepath);
							return true;
						}
					} else if (copyText.startsWith("ecloud-copy-audio:")) {
						String audiopath = copyText.substring("ecloud-copy-audio:"
								.length());
						pasteImageSend.onPasteAudio(audiopath);
						return true;
					}
				}
			}

		}
		return super.onTextContextMenuItem(id);
	}

	public interface IPasteMimeFileSend {
		public void onPasteImage(String path);

		public void onPasteVideo(String path);

		public void onPasteAudio(String path);
	}

}
