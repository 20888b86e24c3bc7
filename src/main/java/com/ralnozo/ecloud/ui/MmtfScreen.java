/*
 * Declares upload callbacks: a start from a path, progress as current and total length, and
 * success or failure for two upload targets.
 */
package com.ralnozo.ecloud.ui;

public interface MmtfScreen extends Screen {
	/** 上传ec */
	void startUpload(String path);

	/** 云盘上传成功 */
	void onSuccess();

	/** 云盘上传失败 */
	void onFail();

	/** 上传中 */
	void onTransferred(long current, long length);

	/** 发到世讯上传成功 */
	void onUploadSuccess();

	/** 发到世讯上传失败 */
	void onUploadFail();
}
