/*
 * Creates a blank floppy image by running the bximage tool in the background. initViews prefills
 * "floppy.fd" and checks the 1.44M radio. OK validates the path, then createFloppyImage maps the
 * checked radio to a bximage size string and starts the task.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class FloppyCreateDialog
{
	public Lbochs emulator;

	public FloppyCreateDialog(Lbochs emulator)
	{
		this.emulator = emulator;

		int buttonIds[] = { R.id.dialogOk, };				
		final OptionDialog dialog = new OptionDialog(emulator, R.layout.create_floppy, "创建软盘", emulator.getResources().getDrawable(R.drawable.floppy), buttonIds)
		{
			@Override
			public void initViews()
			{
				EditText t = this.findViewById(R.id.floppyPath);
				t.setText("floppy.fd");

				RadioButton rb = this.findViewById(R.id.floppy144);
				rb.setChecked(true);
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
					EditText xFloppyPath = dialog.findViewById(R.id.floppyPath);
					String path = xFloppyPath.getText().toString();
					if (path.length() == 0)
					{
						FloppyCreateDialog.this.emulator.getToaster().showMessage("路径名称为空!");
						return false;
					}

					// The path is resolved before the checks, so a bare name like "floppy.fd" is
					// tested at the location bximage is given.
					path = FloppyCreateDialog.this.emulator.resolvePath(path);
					File f = new File(path);
					// A directory path is rejected without any message.
					if (f.isDirectory())
					{
						return false;
					}

					// An existing file is refused, so the create run is started only for a new
					// name.
					if (f.exists())
					{
						FloppyCreateDialog.this.emulator.getToaster().showMessage("文件已存在:\n" + path);
						return false;
					}

					RadioGroup group = dialog.findViewById(R.id.floppyType);
					int type = group.getCheckedRadioButtonId();
					FloppyCreateDialog.this.createFloppyImage(path, type);
				}
				// Every branch returns false, including the one that has just started the
				// creation.
				return false;
			}

		});
	}

	public final void createFloppyImage(String path, int type)
	{
		String typeString = null;

		// Example: the floppy720 radio gives "-fd=720k", so the arguments become bximage
		// -mode=create -fd=720k -q <path>.
		switch (type)
		{
		case R.id.floppy144:
			typeString = "1.44M";
			break;

		case R.id.floppy288:
			typeString = "2.88M";
			break;

		case R.id.floppy720:
			typeString = "720k";
			break;
		}

		// Run the bximage tool
		String args[] = { "bximage", "-mode=create", "-fd=" + typeString, "-q", path };
		this.emulator.runBackgroundTask(args, "软盘已创建");
	}
}
