/*
 * Creates a blank hard disk image with bximage. initViews prefills "disk.hd", and each format
 * radio replaces the path with "disk" plus that format's extension. OK validates the path and
 * size, then createHdImage maps the format radio to a bximage image mode and starts the background
 * task.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class HdCreateDialog
{
	public Lbochs emulator;

	public HdCreateDialog(Lbochs emulator)
	{
		this.emulator = emulator;

		// The format radios are passed as buttons, so selecting one resets the file name.
		int buttonIds[] = { R.id.hdFlat, R.id.hdGrowing, R.id.hdVmdk, R.id.hdVpc, R.id.dialogOk, };
		final OptionDialog dialog = new OptionDialog(emulator, R.layout.create_hd, "创建硬盘", emulator.getResources().getDrawable(R.drawable.disk), buttonIds)
		{
			@Override
			public void initViews()
			{
				EditText t = this.findViewById(R.id.hdPath);
				t.setText("disk.hd");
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
					String path = ((EditText) dialog.findViewById(R.id.hdPath)).getText().toString();
					if (path.length() == 0)
					{
						HdCreateDialog.this.emulator.getToaster().showMessage("路径名称为空!");
						return false;
					}

					path = HdCreateDialog.this.emulator.resolvePath(path);
					File f = new File(path);
					if (f.isDirectory())
					{
						// A directory path is rejected without any message.
						return false;
					}

					if (f.exists())
					{
						HdCreateDialog.this.emulator.getToaster().showMessage("文件已存在:\n" + path);
						return false;
					}

					// The size text is passed to bximage with an "M" suffix. "512" passes the
					// checks below, while "0", "-1" or "abc" shows the format error.
					String size = ((EditText) dialog.findViewById(R.id.hdSize)).getText().toString();

					RadioGroup group = dialog.findViewById(R.id.hdType);
					int type = group.getCheckedRadioButtonId();

					if (size.length() == 0)
					{
						HdCreateDialog.this.emulator.getToaster().showMessage("No size specified");
						return false;
					}

					try
					{
						// Only checks that the size is a number above 0
						if (Integer.parseInt(size) <= 0)
							throw new NumberFormatException();
					}
					catch (NumberFormatException nfe)
					{
						HdCreateDialog.this.emulator.getToaster().showMessage("值的形式错误");
						return false;
					}

					HdCreateDialog.this.createHdImage(path, size, type);
					return false;

				// Each format reset discards any name the user has typed.
				case R.id.hdFlat:
					((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.img");
					return false;

				case R.id.hdGrowing:
					((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.hd");
					return false;

				case R.id.hdVmdk:
					((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.vmdk");
					return false;

				case R.id.hdVpc:
					((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.vhd");
					return false;
				}

				return false;
			}

		});
	}

	/**
	 * Example: hdVpc with size "512" runs bximage -mode=create -hd=512M -imgmode=vpc -q <path>.
	 */
	public final void createHdImage(String path, String size, int type)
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
		String args[] = { "bximage", "-mode=create", "-hd=" + size + "M", "-imgmode=" + typeString, "-q", path, };
		this.emulator.runBackgroundTask(args, "硬盘已创建");
	}
}
