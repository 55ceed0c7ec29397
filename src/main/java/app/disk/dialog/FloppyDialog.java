/*
 * Builds the dialog for floppy drive A, whose parameters use the "floppy.0" prefix. It reads the
 * path, type, read-only flag and status through JavaInterfaceLbochs and shows them in initViews.
 * Button handling goes to FloppyDialogListener, which relies on floppyPath and the two mapping
 * methods defined here.
 */
package app.disk.dialog;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import app.dialog.OptionDialog;

import lb.myapp.lbochs.JavaInterfaceLbochs;
import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class FloppyDialog
{
	public Lbochs emulator;
	/**
	 * Shared with FloppyDialogListener and FloppySearchListener; the chooser starts from this path
	 * and replaces it with the chosen file's absolute path.
	 */
	public String floppyPath;

	public FloppyDialog(Lbochs emulator)
	{
		this.emulator = emulator;

		this.floppyPath = JavaInterfaceLbochs.getParamString("floppy.0.path");
		final int type = JavaInterfaceLbochs.getParamEnum("floppy.0.type");
		final boolean readonly = JavaInterfaceLbochs.getParamBool("floppy.0.readonly");
		final int status = JavaInterfaceLbochs.getParamEnum("floppy.0.status");

		int buttonIds[] = { R.id.dialogOk, R.id.floppyDialogSearch, R.id.floppyDialogClearPath, };

		final OptionDialog dialog = new OptionDialog(emulator, R.layout.floppy, "软盘", emulator.getResources().getDrawable(R.drawable.floppy), buttonIds)
		{
			@Override
			public void initViews()
			{
				EditText xFloppyPath = this.findViewById(R.id.floppyPath);
				xFloppyPath.setText(FloppyDialog.this.emulator.relativePath(FloppyDialog.this.floppyPath));

				RadioButton rb;

				// Type 10 has no radio button
				if (type != 10)
				{
					rb = this.findViewById(typeToRadioId(type));
					rb.setChecked(true);
				}

				CheckBox cb = this.findViewById(R.id.floppyReadonly);
				cb.setChecked(readonly);

				// Status goes through the same mapping table as type, where 0 and 1 map to the
				// ejected and inserted radios.
				rb = this.findViewById(typeToRadioId(status));
				rb.setChecked(true);
			}
		};

		dialog.display(new FloppyDialogListener(this, dialog));
	}

	/**
	 * One table serves both values: status 0 and 1 and types 12, 13 and 14 map to their radio
	 * buttons, and anything else, type 10 included, gives -1.
	 */
	public int typeToRadioId(int type)
	{
		switch (type)
		{
		case 0:
			return R.id.floppyEjected;
		case 1:
			return R.id.floppyInserted;
		case 12:
			return R.id.floppy144;
		case 13:
			return R.id.floppy288;
		case 14:
			return R.id.floppy720;
		default:
			return -1;
		}
	}

	/**
	 * Reverse of typeToRadioId; FloppyDialogListener uses it for both the status group and the
	 * type group, and -1 means no known radio.
	 */
	public int radioIdToType(int radioId)
	{
		switch (radioId)
		{
		case R.id.floppy144:
			return 12;
		case R.id.floppy288:
			return 13;
		case R.id.floppy720:
			return 14;

		case R.id.floppyEjected:
			return 0;
		case R.id.floppyInserted:
			return 1;
		}

		return -1;
	}
}
