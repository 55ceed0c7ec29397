/*
 * Activity that either edits a text file or shows a help file, chosen by the "viewType" intent
 * extra ("config" or "help"), with the path taken from a matching extra. Edit mode creates the
 * file if it is missing, loads it into an EditText and saves through a click listener that calls
 * saveConfigFile. When paused for any reason other than Back, and if the emulator uses
 * notifications, it starts ActivityKeepAlive; resuming or being destroyed stops that service.
 */
package lb.myapp.lbochs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.disk.dialog.EditConfigClickListener;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class EditConfig extends Activity {
  public String filePath;
  /**
   * serviceRunning records whether this activity started the keep-alive service; leftByBack keeps
   * onPause from starting it when the user leaves with Back.
   */
  public boolean serviceRunning, leftByBack;
  public Lbochs emulator = Lbochs.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftByBack = false;
		final String viewType = getIntent().getStringExtra("viewType");
		// A missing viewType throws here, and any value other than the two handled leaves no
		// content view set.
		if(viewType.equals("config")) {
			setContentView(R.layout.edit_config);
		  setTitle(getTitle() + " - 编辑文件.");
			filePath = getIntent().getStringExtra("cfgFilePath");
			TextView tv = findViewById(R.id.editCfgFileName);
			tv.setText(filePath);
			
			Button saveBtn = findViewById(R.id.editCfgSave);
			saveBtn.setOnClickListener(new EditConfigClickListener(this));
			try {
			  File file = new File(filePath);
			  // Creating a missing file lets readConfigFile open it; an empty file reads as an
			  // empty string.
			  if(!file.exists())
			    file.createNewFile();
			  String content = readConfigFile();
				if(content != null) {
					EditText et = findViewById(R.id.editCfgContent);
					et.setText(content);
					et.bringPointIntoView(0);
				}
			} catch (IOException e) {
			  showError(e.getMessage());
			}
		} else if(viewType.equals("help")) {
			setContentView(R.layout.help_config);
		  setTitle(getTitle() + " - 帮助");
			filePath = getIntent().getStringExtra("helpCfgFilePath");
			try {
				String content = readConfigFile();
				if(content != null) {
					TextView tv = findViewById(R.id.helpCfgContent);
					tv.setText(content);
					tv.bringPointIntoView(0);
				}
			} catch (IOException e) {
			  showError(e.getMessage());
			}
		}
	}
   
  //读取配置文件的内容.
  public String readConfigFile() throws IOException {
    // Reads the whole file at filePath in 1024-character chunks until read returns -1, using the
    // platform default charset. The reader is closed in every case, and an IOException passes to
    // the caller.
    String content = null;
    FileReader reader = null;
    try {
      File file = new File(filePath);
      reader = new FileReader(file);
      char [] chars = new char[1024];
      StringBuffer buffer = new StringBuffer();
      int len = 0;
      do {
        len = reader.read(chars, 0, 1024);
        if (len != -1) {
          buffer.append(chars, 0, len);
        }
      } while (len != -1);
      content = buffer.toString();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {}
      }
    }
    return content;
  }

  /**
   * Choosing Ok finishes the activity, so any read or write error ends this screen.
   */
  public final void showError(String error) {
    AlertDialog.Builder builder = new AlertDialog.Builder(EditConfig.this);
    builder.setTitle(R.string.app_name)
    .setIcon(R.drawable.iconsmall)
    .setMessage(error)
    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    }).show();
  }

  //将编辑后的配置写入至配置文件.
  public final void saveConfigFile() {
    FileWriter writer = null;
    try {
      EditText et = findViewById(R.id.editCfgContent);
      String content = et.getText().toString();
      File file = new File(filePath);
      // FileWriter replaces the file's contents. configChanged is set only after the write
      // succeeds.
      writer = new FileWriter(file);
      writer.write(content);
      writer.close();
      Toast toast = Toast.makeText(getApplicationContext(), "已保存",Toast.LENGTH_SHORT);
      toast.show();
      emulator.configChanged = true;
    } catch (IOException e) {
      showError(e.getMessage());
    } finally {
      // This close covers the case where write throws before the close above has run.
      if(writer != null) {
        try {
          writer.close();
        } catch (Exception e) {}
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // onPause runs later as the activity finishes, so this flag makes it skip starting the
    // service.
    leftByBack = true;
  }

  @Override
  public void onDestroy() {
    if(serviceRunning) {
      stopService(new Intent(EditConfig.this, ActivityKeepAlive.class));
      serviceRunning = false;
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    if(leftByBack)
      return;
    // The notification data is stored before startService because the service reads those static
    // fields in onStartCommand.
    if(emulator.useNotification) {
      ActivityKeepAlive.setNotificationInfo(EditConfig.this, emulator.getNotificationIcon(), R.drawable.iconsmall,
        emulator.getAppName(), "系统暂停 - 管理员");
      startService(new Intent(EditConfig.this, ActivityKeepAlive.class));
      serviceRunning = true;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Coming back to the foreground removes the keep-alive notification.
    if(serviceRunning) {
      stopService(new Intent(EditConfig.this, ActivityKeepAlive.class));
      serviceRunning = false;
    }
  }
}
