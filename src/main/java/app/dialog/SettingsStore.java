/*
 * Keeps settings in a properties file under the activity's files directory, layered over an
 * optional defaults file. reload reads the defaults first and then the user file, so user values
 * win. saveSetting loads lazily on first use and rewrites the whole file on each change.
 */
package app.dialog;

import android.app.Activity;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Stores settings in a properties file.
 */
public final class SettingsStore {

	public Properties properties = null;

	public String filePath;

	public String defaultFilePath;

	public void saveSetting(String key, String value) {
		if (properties == null)
			reload();

		// A null value drops the key from memory, defaults included.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}

		FileWriter fw = null;
		try {
			fw = new FileWriter(filePath);
			// Writes every key held in memory, including keys merged from the defaults file, so
			// the defaults are copied into the user file.
			properties.store(fw, "settings");
		} catch (IOException e) {
			e.getMessage();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public SettingsStore(Activity activity, String filename, String defaultValueFilename) {

		filePath = activity.getFilesDir().getAbsolutePath() + "/" + filename;
		if (defaultValueFilename != null) {
			defaultFilePath = activity.getFilesDir().getAbsolutePath() + "/" + defaultValueFilename;
		}

	}

	public final Properties loadProperties (String path) {
		Properties props = new Properties();
		FileReader fileReader = null;
		try {
			File f = new File(path);
			// A missing file gives empty properties, not an error.
			if (f.exists()) {
				fileReader = new FileReader(path);
				props.load(fileReader);
			}
		} catch (IOException e) {
			e.getMessage();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {}
			}
		}
		return props;
	}

	public final void reload() {
		properties = new Properties();
		try {
			if (defaultFilePath != null) {
				Properties def = loadProperties(defaultFilePath);
				properties.putAll(def);
			}
			// When both paths name the same file, it is read only once.
			if (!filePath.equals(defaultFilePath)) {
				Properties setting = loadProperties(filePath);
				properties.putAll(setting);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public void deleteFile () {
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
	}

}
