/*
 * Converts a hard disk image to another format with bximage. The constructor records the resolved
 * master and slave disk paths from the config so that neither can be picked as a source, then
 * shows the dialog. Search picks a source and suggests a "new_" destination name, and the four
 * format radios rewrite the destination's extension through withTypeExtension. OK validates both
 * files and the format before convertImage starts the background task.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class HdConvertDialog
{
	public Lbochs emulator;
	/**
	 * Resolved master disk path; stays null if the config read fails or returns an empty name.
	 */
	public String mountedDiskPath;

	/**
	 * Resolved slave disk path, with the same null rule as mountedDiskPath.
	 */
	public String secondaryDiskPath;

	public HdConvertDialog(Lbochs emulator)
	{
		this.emulator = emulator;

		// Get the mounted disk paths

		StringBuffer nameBuffer = new StringBuffer();

		// Only the name is wanted here, so the other two arguments are passed as null.
		if (this.emulator.config.readMasterDisk(nameBuffer, null, null))
		{
			if (nameBuffer.length() > 0)
			{
				this.mountedDiskPath = this.emulator.resolvePath(nameBuffer.toString());
			}
		}

		StringBuffer secondaryNameBuffer = new StringBuffer();

		if (this.emulator.config.readSlaveDisk(secondaryNameBuffer, null, null))
		{
			if (secondaryNameBuffer.length() > 0)
			{
				this.secondaryDiskPath = this.emulator.resolvePath(secondaryNameBuffer.toString());
			}
		}

		// The format radios are registered as buttons, so checking one reaches onOptionSelected
		// and renames the destination.
		int buttonIds[] = { R.id.hdFlat, R.id.hdGrowing, R.id.hdVmdk, R.id.hdVpc, R.id.sourceHdDialogSearch, R.id.dialogOk, };
		
		final OptionDialog dialog = new OptionDialog(emulator, R.layout.hd_conv, "硬盘转换", emulator.getResources().getDrawable(R.drawable.disk), buttonIds)
		{
			@Override
			public void initViews()
			{
			}
		};

		dialog.display(new OptionDialog.OptionListener()
		{
			@Override
			public boolean onOptionSelected(int btn)
			{
				switch (btn)
				{
				case R.id.dialogOk:
					String source = ((EditText) dialog.findViewById(R.id.sourceHdPath)).getText().toString();
					if (source.length() == 0)
					{
						HdConvertDialog.this.emulator.getToaster().showMessage("源文件名为空!!");
						return false;
					}

					String dest = ((EditText) dialog.findViewById(R.id.destHdName)).getText().toString();
					if (dest.length() == 0)
					{
						HdConvertDialog.this.emulator.getToaster().showMessage("目标名称为空!!");
						return false;
					}

					// Both names are resolved only after the empty checks, and then tested as
					// files.
					source = HdConvertDialog.this.emulator.resolvePath(source);

					File f = new File(source);
					if (f.isDirectory() || !f.exists())
					{
						HdConvertDialog.this.emulator.getToaster().showMessage("Source file does not exist:\n" + source);
						return false;
					}

					dest = HdConvertDialog.this.emulator.resolvePath(dest);
					f = new File(dest);
					// The destination must not be a directory or an existing file, so the
					// conversion only starts for a new name.
					if (f.isDirectory() || f.exists())
					{
						HdConvertDialog.this.emulator.getToaster().showMessage("目标文件无效或已存在:\n" + dest);
						return false;
					}

					RadioGroup group = dialog.findViewById(R.id.hdType);
					int type = group.getCheckedRadioButtonId();
					if (type == -1)
					{
						HdConvertDialog.this.emulator.getToaster().showMessage("没有指定磁盘格式");
						return false;
					}

					convertImage(source, dest, type);
					// Returns false after starting the conversion, the same as after a validation
					// error.
					return false;

				case R.id.sourceHdDialogSearch:
					// The chooser starts from the working directory setting.
					FileChooserDialog fileDialog = new FileChooserDialog(HdConvertDialog.this.emulator, new File(HdConvertDialog.this.emulator.getWorkingDirSetting()));
					fileDialog.fileIcon = HdConvertDialog.this.emulator.getResources().getDrawable(R.drawable.disk);
					fileDialog.setExtensions(new String[] { ".hd", ".img", ".grw", ".vmdk", ".vdi", ".vhd", });
					fileDialog.selectionListener = new FileChooserDialog.FileSelectListener()
					{
						@Override
						public void onFileSelected(File file)
						{
							String path = file.getAbsolutePath();

							// A mounted disk cannot be chosen as the source
							if (path.equals(HdConvertDialog.this.mountedDiskPath) || path.equals(HdConvertDialog.this.secondaryDiskPath))
							{
								HdConvertDialog.this.emulator.getToaster().showMessage("Sorry, disk is mounted:\n" + path);
								return;
							}

							((EditText) dialog.findViewById(R.id.sourceHdPath)).setText(HdConvertDialog.this.emulator.relativePath(path));

							// For example, choosing "win.img" suggests "new_win.img", and a format
							// radio then changes its extension.
							String newName = "new_" + file.getName();
							((EditText) dialog.findViewById(R.id.destHdName)).setText(newName);
						}
					};
					fileDialog.showDialog();
					return false;

				case R.id.hdFlat:
				case R.id.hdGrowing:
				case R.id.hdVmdk:
				case R.id.hdVpc:
					EditText xDiskPath = dialog.findViewById(R.id.destHdName);
					String s = xDiskPath.getText().toString();
					xDiskPath.setText(withTypeExtension(s, btn));
					return false;
				}

				return false;
			}
		});
	}

	/**
	 * Replaces the text after the last dot with the extension for the chosen format button, or
	 * appends one if there is no dot. For example, "new_win.img" with hdVmdk becomes
	 * "new_win.vmdk", and "disk" becomes "disk.vmdk". Null or empty paths and non-format ids are
	 * returned unchanged.
	 */
	public final String withTypeExtension(String path, int type)
	{
		String extension;

		switch (type)
		{
		case R.id.hdFlat:
			extension = "img";
			break;

		case R.id.hdGrowing:
			extension = "hd";
			break;

		case R.id.hdVmdk:
			extension = "vmdk";
			break;

		case R.id.hdVpc:
			extension = "vhd";
			break;

		default:
			// Not a hard drive type
			return path;
		}

		if (path == null || path.length() == 0)
		{
			return path;
		}

		int n = path.lastIndexOf(".");
		if (n == -1)
		{
			// No extension, just add new one
			return path + "." + extension;
		}

		path = path.substring(0, n) + "." + extension;
		return path;
	}

	/**
	 * Maps the format button to a bximage image mode (flat, growing, vmware4 or vpc) and runs
	 * bximage -mode=convert with the source before the destination. This overload of
	 * runBackgroundTask also receives a third message string.
	 */
	public final void convertImage(String source, String dest, int type)
	{
		String typeString = null;

		switch (type)
		{
		case R.id.hdFlat:
			typeString = "flat";
			break;

		case R.id.hdGrowing:
			typeString = "growing";
			break;

		case R.id.hdVmdk:
			typeString = "vmware4";
			break;

		case R.id.hdVpc:
			typeString = "vpc";
			break;
		}

		// Run the bximage tool
		String args[] = { "bximage", "-mode=convert", "-imgmode=" + typeString, "-q", source, dest };
		this.emulator.runBackgroundTask(args, "转换终止", "正在转换...\n(可能等待一段时间)");

	}
}
