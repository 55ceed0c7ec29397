/*
 * Shows a dialog for the first configured CD-ROM drive, where the user sets its image path and
 * whether it is inserted or ejected. The choice is written to the native emulator parameters and
 * to the saved config. The constructor reads the drive name and its current path and status
 * through JavaInterfaceLbochs, fills the views in initViews, and handles buttons in an anonymous
 * OptionListener. Search opens a chooser limited to .iso files, and its selection rewrites
 * cdromPath and the path field. OK reads the field back, validates it, writes the parameters and
 * refreshes the drives menu.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.FileChooserDialog;
import app.dialog.OptionDialog;

import java.io.File;

import lb.myapp.lbochs.JavaInterfaceLbochs;
import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

public class CdromDialog
{
	public Lbochs emulator;
	/**
	 * Prefix for the drive's parameter names, as in "<device>.path"; null when no CD-ROM is
	 * configured.
	 */
	public String cdromDevice;
	/**
	 * Current image path; the file chooser starts from it and replaces it with the absolute path
	 * of the chosen file.
	 */
	public String cdromPath;

	public CdromDialog(Lbochs emulator)
	{
		this.emulator = emulator;
		this.cdromDevice = JavaInterfaceLbochs.getFirstCdrom();
		// Without a device there are no parameter names to build, so the dialog is never created.
		if (this.cdromDevice == null)
		{
			this.emulator.getToaster().showMessage("No CDROM configured");
			return;
		}
		this.cdromPath = JavaInterfaceLbochs.getParamString(this.cdromDevice + ".path");
		final int status = JavaInterfaceLbochs.getParamEnum(this.cdromDevice + ".status");
		int buttonIds[] = { R.id.dialogOk, R.id.cdromDialogSearch, R.id.cdromDialogClearPath, };
		final OptionDialog dialog = new OptionDialog(emulator, R.layout.cdrom, "光盘", emulator.getResources().getDrawable(R.drawable.cdrom), buttonIds)
		{
			@Override
			public void initViews()
			{
				EditText xCdromPath = this.findViewById(R.id.cdromPath);
				xCdromPath.setText(CdromDialog.this.emulator.relativePath(CdromDialog.this.cdromPath));
				// statusToRadioId turns the stored status into the matching radio; a status other
				// than 0 or 1 yields -1.
				RadioButton rb = this.findViewById(statusToRadioId(status));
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
					String path = ((EditText) dialog.findViewById(R.id.cdromPath)).getText().toString();

					RadioGroup group = dialog.findViewById(R.id.cdromStatus);
					int radioId = group.getCheckedRadioButtonId();
					int newStatus = radioIdToStatus(radioId);
					// Only an inserted drive needs a file; an ejected drive can be saved with any
					// path, even an empty one.
					if (newStatus == 1)
					{
						if (path.length() > 0)
						{
							// A relative entry is resolved before the existence check, and
							// relativePath converts it back before it is stored.
							path = CdromDialog.this.emulator.resolvePath(path);
							File file = new File(path);
							if (!file.exists())
							{
								CdromDialog.this.emulator.getToaster().showMessage("File does not exist:\n" + path);
								return false;
							}
						}
						if (path.length() == 0)
						{
							CdromDialog.this.emulator.getToaster().showMessage("文件名为空!");
							return false;
						}
					}

					JavaInterfaceLbochs.setParamString(CdromDialog.this.cdromDevice + ".path", CdromDialog.this.emulator.relativePath(path));
					JavaInterfaceLbochs.setParamEnum(CdromDialog.this.cdromDevice + ".status", newStatus);
					// Both parameters are set before updateRuntimeOptions, so path and status are
					// applied together.
					JavaInterfaceLbochs.updateRuntimeOptions();

					// Also records the choice in the app config, with the inserted state passed as
					// a boolean.
					CdromDialog.this.emulator.config.setCdrom(CdromDialog.this.emulator.relativePath(path), newStatus == 1);

					CdromDialog.this.emulator.showDrivesMenu();
					return true;

				case R.id.cdromDialogSearch:
					FileChooserDialog fileDialog = new FileChooserDialog(CdromDialog.this.emulator, new File(CdromDialog.this.emulator.resolvePath(CdromDialog.this.cdromPath)));
					fileDialog.fileIcon = CdromDialog.this.emulator.getResources().getDrawable(R.drawable.cdrom);
					fileDialog.setExtensions(new String[] { ".iso", });
					fileDialog.selectionListener = new FileChooserDialog.FileSelectListener()
					{
						@Override
						public void onFileSelected(File file)
						{
							CdromDialog.this.cdromPath = file.getAbsolutePath();
							EditText xcdromPath = dialog.findViewById(R.id.cdromPath);
							xcdromPath.setText(CdromDialog.this.emulator.relativePath(CdromDialog.this.cdromPath));
						}
					};
					fileDialog.showDialog();
					return false;

				case R.id.cdromDialogClearPath:
					EditText xcdromPath = dialog.findViewById(R.id.cdromPath);
					xcdromPath.setText("");
					return false;

				}

				return false;
			}
		});
	}

	/**
	 * Maps native status 0 to the ejected radio and 1 to the inserted radio; any other value gives
	 * -1.
	 */
	public int statusToRadioId(int status)
	{
		switch (status)
		{
		case 0:
			return R.id.cdromEjected;
		case 1:
			return R.id.cdromInserted;
		}
		return -1;
	}

	/**
	 * Inverse of statusToRadioId; with nothing checked, getCheckedRadioButtonId returns -1, which
	 * matches neither case and is returned as -1.
	 */
	public int radioIdToStatus(int radioId)
	{
		switch (radioId)
		{
		case R.id.cdromEjected:
			return 0;
		case R.id.cdromInserted:
			return 1;
		}
		return -1;
	}
}
