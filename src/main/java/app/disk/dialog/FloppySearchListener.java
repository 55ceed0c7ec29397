/*
 * Chooser callback for the floppy dialog. It stores the chosen file's absolute path, shows its
 * relative form, and checks a type radio guessed from the file size.
 */
package app.disk.dialog;

import android.widget.EditText;
import android.widget.RadioButton;

import app.dialog.FileChooserDialog;

import java.io.File;

import lb.myapp.lbochs.R;

public class FloppySearchListener implements FileChooserDialog.FileSelectListener
{
	public final FloppyDialogListener listener;

	public FloppySearchListener(FloppyDialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onFileSelected(File file)
	{
		this.listener.floppyDialog.floppyPath = file.getAbsolutePath();
		EditText xFloppyPath = this.listener.dialog.findViewById(R.id.floppyPath);
		xFloppyPath.setText(this.listener.floppyDialog.emulator.relativePath(this.listener.floppyDialog.floppyPath));

		// Guess the floppy type from the file size
		int radioId;
		// The thresholds are 1572864 and 819200 bytes. For example, a 1474560-byte file is above
		// 819200 but not above 1572864, so type 12 and the floppy144 radio are chosen.
		if (file.length() > 1536 * 1024)
		{
			radioId = this.listener.floppyDialog.typeToRadioId(13);
		}
		else if (file.length() > 800 * 1024)
		{
			radioId = this.listener.floppyDialog.typeToRadioId(12);
		}
		else
		{
			radioId = this.listener.floppyDialog.typeToRadioId(14);
		}
		RadioButton rb = this.listener.dialog.findViewById(radioId);
		rb.setChecked(true);
	}
}
