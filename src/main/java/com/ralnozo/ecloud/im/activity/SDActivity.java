/*
 * Browses a directory tree from a root chosen by getRootDir, showing each entry's name and either
 * a folder label or its size. showDir alone changes currentDir and the list, and both item clicks
 * and back steps go through it. Back stops at rootDir, where it closes the screen instead.
 * Subclasses change the root and title by overriding getRootDir and getTitleRes, which onCreate
 * calls before the first listing. openFile is static and package-visible so other screens reuse
 * its extension-based opener.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ImageViewActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.OpenErrorFileTip;
import com.ralnozo.ecloud.utils.OpenFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 浏览 SD 卡（可移除的存储卡；没有时为外部存储）上的文件：点目录进入，点文件用其他应用打开，
 * 返回键回到上一级，到根目录后关闭
 */
public class SDActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "SDActivity";
	/**
	 * Fixed after onCreate; back navigation never goes above it.
	 */
	private File rootDir;
	private File currentDir;
	private TextView pathText;
	private TextView emptyText;
	private ArrayList<File> fileList = new ArrayList<File>();
	private ArrayAdapter<File> adapter;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_file_browser);
		initHeader();
		setTopTitle(getTitleRes());
		hiddenFunctionButton();

		pathText = (TextView) findViewById(R.id.file_path_tv);
		emptyText = (TextView) findViewById(R.id.file_empty_tv);
		ListView listView = (ListView) findViewById(R.id.file_lv);
		adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_2, android.R.id.text1, fileList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				File file = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(file.getName());
				((TextView) view.findViewById(android.R.id.text2)).setText(file.isDirectory()
						? getResources().getString(R.string.folder) : FileHelper.getFormatSize(file.length()));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		rootDir = getRootDir();
		showDir(rootDir);
	}

	/**
	 * 浏览的根目录：第二个存储卷（可移除的 SD 卡）的根，没有时为外部存储
	 */
	protected File getRootDir() {
		// One entry per storage volume, with index 0 the primary one; an entry can be null when
		// its volume is not available.
		File[] dirs = getExternalFilesDirs(null);
		if (dirs.length > 1 && dirs[1] != null) {
			// .../Android/data/<包名>/files 往上四级为存储卷的根
			File root = dirs[1].getParentFile().getParentFile().getParentFile().getParentFile();
			// Reading the volume root may be refused. In that case, or with no second volume, the
			// primary external storage is used.
			if (root != null && root.canRead()) {
				return root;
			}
		}
		return Environment.getExternalStorageDirectory();
	}

	protected int getTitleRes() {
		return R.string.sd_file;
	}

	private void showDir(File dir) {
		currentDir = dir;
		pathText.setText(dir.getPath());
		fileList.clear();
		// listFiles returns null for an unreadable path, which then shows as an empty folder.
		File[] files = dir.listFiles();
		if (files != null) {
			// 目录在前，再按名称
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// Example: the entries "b" (a folder), "A.txt" and "a.doc" sort as b, a.doc,
					// A.txt.
					if (f1.isDirectory() != f2.isDirectory()) {
						return f1.isDirectory() ? -1 : 1;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});
			for (File file : files) {
				// 不列隐藏文件
				if (!file.getName().startsWith(".")) {
					fileList.add(file);
				}
			}
		}
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = fileList.get(position);
		if (file.isDirectory()) {
			showDir(file);
		} else {
			openFile(this, file);
		}
	}

	@Override
	protected void back() {
		// Goes up one level unless already at the root or at a path with no parent; in those cases
		// the screen closes.
		if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
			showDir(currentDir.getParentFile());
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the same step-up logic as the header button.
		back();
	}

	/**
	 * 按文件后缀用对应的界面或其他应用打开，图片用 ImageViewActivity；没有能打开的应用时给出提示
	 */
	static void openFile(Context context, File file) {
		// Lowercased so endings match regardless of the file name's case, provided the ending
		// arrays are lowercase.
		String name = file.getName().toLowerCase();
		Resources res = context.getResources();
		Intent intent;
		// Categories are tried in this order and the first match wins, so an ending listed in two
		// arrays opens with the earlier category.
		if (endsWith(name, res.getStringArray(R.array.fileEndingImage))) {
			intent = new Intent(context, ImageViewActivity.class);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
			intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, file.getPath());
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingWebText))) {
			intent = OpenFiles.getHtmlFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingPackage))) {
			intent = OpenFiles.getApkFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingAudio))) {
			intent = OpenFiles.getAudioFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingVideo))) {
			intent = OpenFiles.getVideoFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingText))) {
			intent = OpenFiles.getTextFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingPdf))) {
			intent = OpenFiles.getPdfFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingWord))) {
			intent = OpenFiles.getWordFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingExcel))) {
			intent = OpenFiles.getExcelFileIntent(file);
		} else if (endsWith(name, res.getStringArray(R.array.fileEndingPPT))) {
			intent = OpenFiles.getPPTFileIntent(file);
		} else {
			// Names with no known ending never launch anything; the tip is shown instead.
			OpenErrorFileTip.openhiapkBroser(context);
			return;
		}
		// Launching can still fail when no installed app handles the intent; both caught failures
		// fall back to the same tip.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			OpenErrorFileTip.openhiapkBroser(context);
		} catch (IllegalArgumentException e) {
			// FileProvider 不共享该目录
			OpenErrorFileTip.openhiapkBroser(context);
		}
	}

	/**
	 * Returns true at the first ending that is a suffix of name; an empty array gives false.
	 */
	private static boolean endsWith(String name, String[] endings) {
		for (String ending : endings) {
			if (name.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}
}
