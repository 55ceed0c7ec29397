package app.dialog;

import java.io.File;
import java.io.FilenameFilter;

	/**
	 * Gets the version mark files.
	 */
	public class VersionFileFilter implements FilenameFilter {

		public VersionFileFilter(AssetVersionManager manager) {
		}

		/**
		 * Accepts every name with the app_version_ prefix, whichever version follows it.
		 */
		@Override
		public boolean accept(File dir, String filename) {

			// Is a version mark file?
			if (filename.startsWith("app_version_")) {

				// Yes.
				return true;

			}

			// No.
			return false;

		}

	}
