package app.dialog;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Tracks which app version last ran through an app_version_<version> mark file in the files
 * directory, and copies assets out of the APK.
 */
public class AssetVersionManager {

	public Activity activity;

	public AssetManager assets;

	/**
	 * Flag to strip zip extension
	 */
	public boolean stripZipExtension = true;

	/**
	 * Flag indicating whether the app_version file has a different major version than the current version.
	 */
	public boolean differentVersion;

	/**
	 * Flag indicating whether the app_version file has the same major version but is otherwise different than the current version.
	 */
	public boolean sameMajorVersion;

	/**
	 * Flag indicating whether the app_version file has the same major and minor version but is otherwise different than the current version.
	 */
	public boolean sameMinorVersion;

	/**
	 * Flag indicating whether this is the first time the app is run.
	 */
	public boolean firstInstall;

	/**
	 * Flag indicating whether existing assets/sub-directories should be overwritten.
	 */
	public boolean overwriteExisting = true;

	/**
	 * Directory where assets are copied.
	 */
	public String baseDir;

	/**
	 * Current version.
	 */
	public String version;

	/**
	 * Should keep the backup.
	 */
	public boolean keepBackup = false;

	/**
	 * Creates the version manager.
	 * @param activity android activity
	 * @param version current version.
	 */
	public AssetVersionManager(Activity activity, String version) throws IOException {

		// Store the activity.
		this.activity = activity;

		// Get the asset manager.
		assets = this.activity.getAssets();

		// Store the target directory.
		baseDir = this.activity.getFilesDir().getAbsolutePath();

		// Store the version.
		this.version = version;

		// Get version fiels
		String[] versionTokens = this.version.split("\\.");

		// At most three dot-separated parts are allowed; "1.2.3" gives major 1, minor 2, and "4"
		// gives minor 0.
		if (versionTokens.length > 3) {
			throw new IOException("Invalid version syntax: " + this.version);
		}

		String majorVersion = versionTokens[0];
		String minorVersion;
		if (versionTokens.length >= 2) {
			minorVersion = versionTokens[1];
		} else {
			minorVersion = "0";
		}

		// Calculates the previous version.
		String currentDir = this.activity.getFilesDir().getAbsolutePath();
		// Mark for the running version; if it already exists, none of the change flags is set.
		File versionFile = new File(currentDir + "/app_version_" + this.version);

		// Get previous version files
		File root = new File(currentDir);
		FilenameFilter filter = new VersionFileFilter(this);
		List<File> previousVersion = new ArrayList<>();

		for (File f : root.listFiles(filter)) {
			previousVersion.add(f);
		}

		// Files sort by path string, so the first entry is the lexicographically smallest mark,
		// e.g. app_version_10.0 before app_version_9.0.
		Collections.sort(previousVersion);

		// Is the first time running the app?
		if (previousVersion.size() == 0) {

			// Yes.
			firstInstall = true;

		}

		// No, the first time running the app.
		else if (!versionFile.exists()) {

			// Get older version.
			File old = previousVersion.iterator().next();

			// Same major and minor version?
			if ((old.getName() + ".").startsWith("app_version_" + majorVersion + "." + minorVersion + ".")) {

				// Yes, same minor version.
				sameMinorVersion = true;

			}

			// Is different minor version, but same major version?
			else if ((old.getName() + ".").startsWith("app_version_" + majorVersion + ".")) {

				// Yes, same major version.
				sameMajorVersion = true;

			}

			// Is a different major version.
			else {

				// Is different major version.
				differentVersion = true;

			}

		}

		// Delete all version files.
		for (File fp:previousVersion) {
			// Every mark, including one for the running version, is removed and the current mark
			// recreated, leaving only that one.
			fp.delete();
		}
		versionFile.createNewFile();
	}

	/**
	 * Copies specified assets to external storage
	 */
	public void copyAssetsToExternal(String[] assetNames) throws IOException {

		// Set an external storage directory where assets will be copied to.
		baseDir = activity.getExternalFilesDir(null).getAbsolutePath();

		// Opens target directory.
		File targetDir = new File(baseDir);

		// Targer directory does not exist?
		if (!targetDir.exists()) {

			// Yes, create the target directory.
			targetDir.mkdirs();

		}

		// Copies all specified assets.
		copyAssets(assetNames);

	}

	/**
	 * Copies all specified asset names.
	 * @param assetNames
	 * @throws IOException when an error occurs.
	 */
	public final void copyAssets(String[] assetNames) throws IOException {

		// Copies all specified assets.
		for (String assetName : assetNames) {

			// Copies the asset.
			copyAsset(assetName);

		}

	}

	/**
	 * Copies a single asset with the specified asset name.
	 * @param assetName asset name to copy.
	 * @throws IOException when an error occurs.
	 */
	public final void copyAsset(String assetName) throws IOException {

		// Is a directory?
		boolean isDirectory = false;

		// Input stream to read.
		InputStream inputStream = null;

		// target directory.
		File targetDir = null;

		// Gets all assets within the current directory.
		String[] assetFiles = assets.list(assetName);

		// Is a non-empty list meaning a directory?
		if (assetFiles.length > 0) {

			// Yes, directory. Flag indicating it is a directory.
			isDirectory = true;

		}

		// No, files list is empty.
		else {

			// Try opening it as a file.
			try {

				// Opens the file.
				inputStream = assets.open(assetName);

			}

			// Failed to open the file, a directory?
			catch (IOException e) {

				// Yes, directory. Flag indicating it is a directory.
				isDirectory = true;

			}

		}

		// Is a directory?
		if(isDirectory) {

			// Initializes target directory.
			targetDir = new File(baseDir + "/" + assetName);

			// Target directory does not exist?
			if (!targetDir.exists()) {

				// Yes, create it.
				targetDir.mkdir();

			}

			// Retrieves files list.
			String[] files = assets.list(assetName);

			// Is empty?
			if (files.length == 0) {

				// Yes, nothing else to do.
				return;

			}

			// Copies all files in the directory.
			for (String asset : files) {

				// Copies the file.
				copyAsset(assetName + "/" + asset);

			}

		}

		// No, it is a file.
		else {

			// Initializes target file.

			String assetTargetDir = baseDir + "/" + assetName;

			// With stripZipExtension set, a .zip asset is judged by its extracted name:
			// data/maps.zip is checked as data/maps, while the archive is still written under its
			// .zip name.
			boolean isZip = (stripZipExtension && assetTargetDir.endsWith(".zip"));

			// Strip zip extension if zip file
			if (isZip) {
				assetTargetDir = assetTargetDir.substring(0, assetTargetDir.lastIndexOf(".zip"));
			}

			// An existing target is kept on first install or an unchanged version; after a version
			// change it is deleted when overwriteExisting, renamed aside when keepBackup,
			// otherwise kept.
			File targetFile = new File(assetTargetDir);

			// Target file exists?
			if (targetFile.exists()) {

				// No previous version? Nothing to do.
				if (!hasPreviousVersion()) {

					// Nothing to do.
					inputStream.close();
					return;

				}

				// Overwrite mode is on?
				if (overwriteExisting) {

					// Yes, delete the existing file.
					deleteRecursively(targetFile);

				}

				// No, overwriting is disabled.
				else {

					// Keep a backup of the existing file?
					if (keepBackup) {

						// Backup old version.
						targetFile.renameTo(uniqueFile(targetFile));

					} else {

						// Nothing to do.
						inputStream.close();
						return;

					}

				}

			}

			// Initializes output stream.
			OutputStream outputStream = new FileOutputStream(new File(baseDir + "/" + assetName));

			// Copies the input to the output.
			copyStream(inputStream, outputStream);

			// Extract the zip file and delete it
			if (isZip) {

				// Extracts next to the archive without overwriting existing entries, then removes
				// the archive; an extraction error is passed on before that.
				unzip(baseDir + "/" + assetName, null, false);
				targetFile = new File(baseDir + "/" + assetName);
				targetFile.delete();

			}

		}

	}

	/**
	 * Unzips a zip file.
	 * @param zipFile name of the zip file.
	 * @param location output location.
	 * @param overwrite should overwrite.
	 */
	public static void unzip(String zipFile, String location, boolean overwrite) throws IOException {
		int size;
		byte[] buffer = new byte[16 * 1024];

		// Without a location, entries land in the directory holding the zip file.
		if(null == location) {
			location = new File(zipFile).getParent();
		}

		// Any exception stops extraction and is passed on; entries already written stay on disk.
		try {
			// Entry names are appended directly, so the location must end with a slash.
			if (!location.endsWith("/")) {
				location += "/";
			}
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), 16*1024));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = location + ze.getName();
					File unzipFile = new File(path);
					// Existing paths are skipped unless overwrite is set, leaving earlier
					// extracted files untouched.
					if(unzipFile.exists() && !overwrite) continue;

					if (ze.isDirectory()) {
						File unzipFolder = unzipFile;
						if(!unzipFolder.isDirectory()) {
							unzipFolder.mkdirs();
						}

					} else {

						// Parents are created because an entry may appear without a preceding
						// directory entry.
						File parentUnzipFile = unzipFile.getParentFile();
						if(null != parentUnzipFile && !parentUnzipFile.isDirectory()) {
							parentUnzipFile.mkdirs();
						}

						FileOutputStream out = new FileOutputStream(unzipFile, false);
						BufferedOutputStream fout = new BufferedOutputStream(out, 16*1024);
						try {
							while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
								fout.write(buffer, 0, size);
							}

							zin.closeEntry();
						}
						finally {
							fout.flush();
							fout.close();
						}
					}
				}
			}
			finally {
				zin.close();
			}
		}
		catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes a file or directory.
	 * @param fileOrDirectory can be a file or directory.
	 */
	public static void deleteRecursively (File fileOrDirectory)
	{
		if (!fileOrDirectory.exists())
		{
			return;
		}

		// Is a directory?
		if (fileOrDirectory.isDirectory()) {

			// Deletes all internal files/sub-directories.
			for (File child : fileOrDirectory.listFiles()) {

				// Deletes the file or sub-directory.
				deleteRecursively(child);

			}

		}

		// Children are deleted first because File.delete fails on a non-empty directory.
		fileOrDirectory.delete();

	}

	/**
	 * Copies the all bytes from the input stream to the output stream. Then closes both streams.
	 * @param input input stream to read.
	 * @param output output stream to write.
	 * @throws IOException when an error occurs.
	 */
	public final void copyStream(InputStream input, OutputStream output) throws IOException {

		// Failed at any point of time?
		try {

			// Callers hand over both streams; they are closed when copying ends or fails.
			byte[] buffer = new byte[16384];

			// Read all bytes from input stream.
			int read;
			while ((read = input.read(buffer)) != -1) {

				// Writes all read bytes from buffer.
				output.write(buffer, 0, read);

			}

		}

		// Any error?
		finally {

			// Closes the output stream.
			output.close();

			// Closes the input stream.
			input.close();

		}

	}

	/**
	 * Gets a unique file path.
	 * @param original original path.
	 */
	public final File uniqueFile (File original)
	{

		// Gets the original name.
		String name = original.getName();

		// Gets the dot position.
		int position = name.lastIndexOf(".");

		// Has extension?
		String extension;
		// report.txt becomes report.1.txt, then report.2.txt; a name without a dot gets report.1.
		// with a trailing dot.
		if (position == -1) {

			// No, no extension.
			extension = "";

		}

		// Yes, has extension.
		else {

			// Gets the extension.
			extension = name.substring(position + 1);

			// Gets the base name.
			name = name.substring(0, position);

		}

		// Gets the parent.
		File parent = original.getParentFile();

		// File counter.
		int counter = 0;

		// Creates an initially invalid value.
		File file = null;

		// No file yet or the file already exists?
		while (file == null || file.exists())
		{

			// Increments counter.
			counter++;

			// Creates the next file name.
			file = new File(parent, name + "." + counter + "." + extension);

		}

		// Returns the next counted file.
		return file;

	}

	/**
	 * @return true if supports armeabi 64bits.
	 */
	public boolean supportsArm64() {
		for (String abi : Build.SUPPORTED_ABIS) {
			// Case-insensitive prefix test, matching ABIs such as arm64-v8a.
			if (abi.toLowerCase().startsWith("arm64")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a previous, different version was installed.
	 * @return true if a previous version was found.
	 */
	public boolean hasPreviousVersion () {
		// False on first install and when the running version's mark already existed.
		return differentVersion || sameMajorVersion || sameMinorVersion;
	}

	/**
	 * @return true if the previous version differs in its major or minor version.
	 */
	public boolean isMajorChange () {
		// True when the major or minor version changed; a change only after the minor part does
		// not count.
		return differentVersion || sameMajorVersion;
	}
}
