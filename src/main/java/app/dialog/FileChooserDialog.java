/*
 * Browsable file picker built from AlertDialogs. loadDirectory fills entries for currentDir
 * through the filter fields, and showDialog wraps entries in a FileListAdapter inside a new
 * dialog. The separate listener classes mutate this shared state (currentDir, entries,
 * multiSelect, rootIndex). The navigation listeners call loadDirectory and then showDialog. Set
 * the filter and mode fields before the first showDialog, because only that call loads startDir.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooserDialog {

	public final Activity activity;

	/**
	 * Base for relativePath and the directory loaded on the first showDialog.
	 */
	public File startDir;
	/**
	 * FileClickListener, OverwriteDialog and SelectCurrentListener call this directly, so it must
	 * be set before the user can pick anything.
	 */
	public FileSelectListener selectionListener;
	/**
	 * When non-null, cancelling the dialog runs ChooserCancelListener, which casts this to
	 * ActivityCancelListener.
	 */
	public CancelCallback cancelCallback;
	/**
	 * The dialog currently on screen; each showDialog replaces it.
	 */
	public Dialog dialog;
	public File currentDir;

	/**
	 * When true, choosing a file shows an OverwriteDialog before reporting it.
	 */
	public boolean confirmOverwrite;
	/**
	 * Adds the create button only when multiSelect is false.
	 */
	public boolean canCreate;
	/**
	 * When true, only directories are listed and the positive button reports currentDir itself.
	 */
	public boolean multiSelect;
	public boolean multiButtonShown;

	public String fileName;
	public Drawable icon, fileIcon;
	/**
	 * Static, so one folder icon is shared by every chooser instance.
	 */
	public static Drawable folderIcon;

	// 文件列表集、文件扩展名和名称过滤器
	public FileEntry[] entries;
	/**
	 * Matched as lowercase suffixes, e.g. {".TXT"} becomes ".txt" and accepts "Notes.Txt".
	 */
	public String[] extensions;
	/**
	 * Exact file name to show; it overrides extensions, and directories stay visible for
	 * navigation.
	 */
	public String filterName;

	/**
	 * Parallel to rootDirs; rootIndex indexes both, and the modulo uses this array's length.
	 */
	public String[] rootNames;
	public File[] rootDirs;
	public int rootIndex;

	public ListAdapter adapter;

	/**
	 * Cleared by the first showDialog so later calls keep whatever directory was loaded last.
	 */
	public boolean firstRun = true;


	// 创建文件选择器，以startDir为起始目录
	public FileChooserDialog(Activity activity, File startDir) {
		this.activity = activity;
		// A file path is replaced by its parent, e.g. /sdcard/a.txt becomes /sdcard.
		if (startDir == null || !startDir.isDirectory())
			startDir = startDir == null ? null : startDir.getParentFile();
		// A missing or null start falls back to the app's external files directory.
		if (startDir == null || !startDir.exists())
			startDir = activity.getExternalFilesDir(null);
		this.startDir = startDir;

		rootNames = new String[]{"转到主目录"};
		rootDirs  = new File[  ]{Environment.getExternalStorageDirectory()};
	}

	public interface FileSelectListener {

		// 文件被选择事件
		void onFileSelected(File file);
	}

	// 选择器取消回调
	public interface CancelCallback {
	}

	// 返回相对起始目录的相对路径
	public String relativePath(File file) {
		// The trailing slash keeps the separator out of the result, e.g. start /sdcard/app and
		// file /sdcard/app/x/y.txt give "x/y.txt"; a file outside the start keeps its full path.
		// String.replace removes every occurrence, not only a leading one.
		String startPath = startDir.getAbsolutePath();
		if (!startPath.endsWith("/")) {
			startPath += "/";
		}
		return file.getAbsolutePath().replace(startPath, "");
	}

	// 文件的扩展名
	public void setExtensions(String[] extensions) {
		// The caller's array is lowercased in place.
		this.extensions = extensions;
		if(extensions != null)
			// 扩展名全转成小写
			for(int i = 0; i < extensions.length; i++) {
				extensions[i] = extensions[i].toLowerCase();
			}
	}

	public void showDialog() {

		// 第一次运行时，加载目录
		if(firstRun) {
			firstRun = false;
			loadDirectory(startDir);
		}

		// A new adapter each time so the list shows the entries as they stand now.
		adapter = new FileListAdapter(this, activity, android.R.layout.select_dialog_item, entries);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setAdapter(adapter, new FileClickListener(this));
        // A filterName titles the dialog with that name; otherwise the current path is shown.
        if (filterName != null)
            builder.setTitle("请选择文件: " + filterName);
        else
            builder.setTitle(currentDir.getPath());
		if (icon != null)
            builder.setIcon(icon);

		DialogInterface.OnClickListener buttonListener = null;
		String buttonText = null;

		// 多选对话框
		if(multiSelect) {
			buttonListener = new SelectCurrentListener(this);
			buttonText = "选择当前";
			builder.setPositiveButton(buttonText, buttonListener);
		}
		// 新文件夹
		else if(canCreate) {
			buttonListener = new CreateNewListener(this);
			buttonText = "创建新的";
			builder.setPositiveButton(buttonText, buttonListener);
		}

		if (multiButtonShown) {
			buttonListener = new MultiSelectToggleListener(this);
			// The label depends on the current mode, and a click flips it via
			// MultiSelectToggleListener.
			buttonText = multiSelect ? "选择文件(多)" : "选择目录(多)";
			builder.setNeutralButton(buttonText, buttonListener);
		}
		
		// The label names the root that CycleRootListener will switch to, using the same
		// (rootIndex + 1) % length step.
		builder.setNegativeButton(rootNames[(rootIndex+1) % rootNames.length], new CycleRootListener(this));

		// The old dialog is dismissed only after the new one is shown, and dismiss does not fire
		// its cancel listener, so swapping dialogs never triggers ChooserCancelListener.
		final Dialog oldDialog = dialog;
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// 实现取消事件
		if (cancelCallback != null)
			dialog.setOnCancelListener(new ChooserCancelListener(this));

		dialog.show();

		if (oldDialog != null)
			oldDialog.dismiss();
	}

	public final File fileFor(String filename) {
		// ".." resolves to the parent; it is only listed when that parent is non-null.
		if(filename.equals("..")) return currentDir.getParentFile();
		else return new File(currentDir, filename);
	}

	public final void loadDirectory(File dir) {

		// Set even when dir is missing, in which case entries ends up empty.
		currentDir = dir;

		List<FileEntry> list = new ArrayList<FileChooserDialog.FileEntry>();

		if(dir.exists()) {
			// 返回上一个目录
			if(dir.getParentFile() != null)
				list.add(new FileEntry("..", true));

			// Checks run in order and the first match decides: unreadable entries are dropped,
			// multi-select keeps only directories, filterName keeps directories plus that exact
			// name, extensions keep directories plus matching suffixes, and otherwise everything
			// passes.
			String[] fileList = dir.list(new FilenameFilter() {
					@Override public boolean accept(File dir, String name) {
						File file = new File(dir, name);
						// 过滤拥有read权限的目录与文件
						if(!file.canRead())
							return false;
						// 多选模式
						else if(multiSelect) 
							return file.isDirectory();
						// 过滤特定项
						else if(filterName != null)
							return file.isDirectory() || name.equals(filterName);
						// Directories always pass so the user can still navigate into them.
						if(extensions != null) {
							// 过滤扩展名
							boolean pass = false;
							for(int i = 0; i < extensions.length; i++) {
								// 大小写不敏感
								if(name.toLowerCase().endsWith(extensions[i])) {
									pass = true;
									break;
								}
							}
							return pass || file.isDirectory();
						} else {
							return true;
						}
					}
				});

			// 将所有文本转成文件信息
			if(fileList != null) {
				for(String name : fileList) {
					list.add(new FileEntry(name, new File(currentDir, name).isDirectory()));
				}
			}

			// 排序(目录在前)
			Collections.sort(list, null);
		}

		// 转换成数组
		this.entries = list.toArray(new FileEntry[0]);
	}

	/**
	 * Inner class, so each entry is tied to the chooser that created it.
	 */
	public class FileEntry implements Comparable {

		public String name;
		public boolean directory;

		public FileEntry(String name, boolean directory) {
			this.name = name;
			this.directory = directory;
		}

		// 比较逻辑
		@Override public int compareTo(Object p) {
			if (!(p instanceof FileEntry))
				return 0;

			FileEntry another = (FileEntry)p;
			// Anything compared against the ".." directory entry returns 1, placing it after "..".
			if(another.name.equals("..") && another.directory) {
				return 1;
			}
			if(directory) {
				if(!another.directory) {
					// 目录放在文件前面
					return -1;
				}
			} else if(another.directory) {
				// 文件放在目录后面
				return 1;
			}
			// 根据name比较结果
			return name.compareTo(another.name);
		}

	}

	// 输入文本框构造器
	public abstract class NameInputBuilder extends AlertDialog.Builder {

		/**
		 * Single-line text field; its text goes to onSubmit when the user confirms.
		 */
		public EditText input;

		// 提交数据重写的方法
		public abstract void onSubmit(String value);

		/**
		 * The cursor is placed after the initial text so typing appends to it.
		 */
		public NameInputBuilder(Context context, String initial) {
			super(context);
			input = new EditText(context);
			if(initial != null) {
				input.setText(initial);
				input.setSelection(input.length());
			}
			// 单行文本
			input.setMaxLines(1);
			//设置输入框
			this.setView(input);
			// 点击确定的监听器
			this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface p1, int p2) {
						String value = input.getText().toString();
						// A null string becomes empty, so onSubmit never receives null.
						if(value == null)
							value = "";
						// 获得输入数据，传递给子对话框
						onSubmit(value);
					}
				});
			this.setMessage("输入名称");
		}

		/**
		 * Cancelling returns to the chooser; this only works when the builder is a
		 * FileChooserInputHandler, because of the cast below.
		 */
		@Override public AlertDialog create() {
			AlertDialog dialog = super.create();
			// 点击外部时可取消
			dialog.setCanceledOnTouchOutside(true);
			// 取消时返回文件选择器
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface p1) {
						((FileChooserInputHandler)NameInputBuilder.this).owner.fileChooser.showDialog();
					}
				});
			// 返回用于显示的对话框
			return dialog;
		}
	}

	// 确认是否覆盖
	public abstract class OverwriteConfirmBuilder extends AlertDialog.Builder {

		/**
		 * Called with true for "Yes" and false for "No"; a cancel calls onCancelled instead.
		 */
		public abstract void onConfirmed(boolean ok);
		public abstract void onCancelled();

		public OverwriteConfirmBuilder(Context context) {

			super(context);

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface p1, int which) {
					// Both buttons share this listener, and the button id decides the outcome.
					onConfirmed(which == DialogInterface.BUTTON_POSITIVE);
				}
			};

			setPositiveButton("Yes", listener);
			setNegativeButton("No", listener);
			setMessage("文件已存在，确定?");

		}

		/**
		 * A touch outside the dialog counts as a cancel and routes to onCancelled.
		 */
		@Override public AlertDialog create() {
			AlertDialog dialog = super.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					onCancelled();
				}
			});
			return dialog;
		}
	}
	
}
