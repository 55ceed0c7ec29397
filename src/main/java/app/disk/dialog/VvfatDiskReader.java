/*
 * Finds the vvfat disk among the ata and #ata lines and copies its unquoted path for
 * BochsConfig.readVvfatDisk. Only an active line with type disk, mode vvfat and a non-empty path
 * returns true; a matching commented line only appends its path.
 */
package app.disk.dialog;

public class VvfatDiskReader extends BochsConfig.PciSlotConfig
{
    public final BochsConfig bochsConfig;
    public final StringBuffer fullPath;
    
    public VvfatDiskReader(final BochsConfig bochsConfig, final StringBuffer fullPath) {
        bochsConfig.super();
        this.bochsConfig = bochsConfig;
        this.fullPath = fullPath;
    }
    
    @Override
    public boolean shouldTransform(final String line) {
        final String value = line.trim();
        // The #ata branch below is separate because "#ata..." does not start with "ata".
        if (value.startsWith("ata")) {
            final String type = this.getValue(value, "type");
            final String mode = this.getValue(value, "mode");
            if (!"disk".equals(type) || !"vvfat".equals(mode)) {
                return false;
            }
            final String filePath = this.getValue(value, "path");
            if (filePath != null && filePath.length() > 0) {
                if (this.fullPath != null) {
                    // The active path replaces one that a commented line before it gave
                    this.fullPath.setLength(0);
                    this.fullPath.append(this.bochsConfig.unquote(filePath));
                }
                return true;
            }
        }
        else if (value.startsWith("#ata")) {
            final String type = this.getValue(value, "type");
            final String mode = this.getValue(value, "mode");
            if (!"disk".equals(type) || !"vvfat".equals(mode)) {
                return false;
            }
            final String filePath = this.getValue(value, "path");
            // Appended without clearing the buffer; an active vvfat line later in the file
            // replaces it.
            if (filePath != null && filePath.length() > 0 && this.fullPath != null) {
                this.fullPath.append(this.bochsConfig.unquote(filePath));
            }
        }
        // Commented lines reach this return, so they never make readVvfatDisk report true.
        return false;
    }
}
