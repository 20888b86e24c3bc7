/*
 * Builds the label of the original-image option from a byte total through FileHelper; zero or
 * negative totals give the bare label.
 */
package com.ralnozo.ecloud.im.multimage;

import com.ralnozo.ecloud.utils.FileHelper;

/**
 * 多选图片、视频时的辅助方法
 */
public class MuiltImageUtil {

	/**
	 * “原图”选项的文字，带上所选文件的总大小，例如 1536 得到 "原图(1.50KB)"；未选时只有 "原图"
	 */
	public static String formatImageSize(long size) {
		if (size <= 0) {
			return "原图";
		}
		return "原图(" + FileHelper.getFormatSize(size) + ")";
	}
}
