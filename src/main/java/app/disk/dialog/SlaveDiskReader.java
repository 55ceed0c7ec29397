/*
 * Copies the settings of an ata0-slave, ata1-master or ata1-slave disk into caller buffers for
 * BochsConfig.readSlaveDisk: the unquoted path, the mode, and the flat-mode geometry. Active and
 * commented (#) lines get the same checks and both return true. Lines without type disk, a path or
 * a mode, or with mode vvfat, are rejected. Buffers are written only for accepted lines.
 */
package app.disk.dialog;

import java.util.Map;

public class SlaveDiskReader extends BochsConfig.PciSlotConfig
{
    public final BochsConfig bochsConfig;
    public final StringBuffer fullPath;
    public final StringBuffer diskMode;
    public final Map options;
    
    public SlaveDiskReader(final BochsConfig bochsConfig, final StringBuffer fullPath, final StringBuffer diskMode, final Map disk_options) {
        // The qualified super call binds this reader to bochsConfig's configPath.
        bochsConfig.super();
        this.bochsConfig = bochsConfig;
        this.fullPath = fullPath;
        this.diskMode = diskMode;
        this.options = disk_options;
    }
    
    @Override
    public boolean shouldTransform(final String line) {
        // Trimmed so that an indented key still parses.
        final String value = line.trim();
        final String key = this.parseKey(value);
        if (key == null) return false;
        if (key.equals("ata0-slave") || key.equals("ata1-master") || key.equals("ata1-slave")) {
            final String type = this.getValue(value, "type");
            if (type == null || !type.equals("disk")) {
                return false;
            }
           
			String temp = this.getValue(value, "path");
            if (temp == null || temp.length() <= 0) {
                return false;
            }
            final String mode = this.getValue(value, "mode");
            if (mode == null) {
                return false;
            }
            if (mode.equals("vvfat")) {
                return false;
            }
            // Each accepted line appends, so the buffers gather values from every matching line in
            // file order.
            if (this.fullPath != null) {
                this.fullPath.append(this.bochsConfig.unquote(temp));
            }
            if (this.diskMode != null) {
                this.diskMode.append(mode);
            }
            if (this.options != null) {
                // Geometry keys present on a flat line are copied. Other modes clear the map, so
                // no earlier geometry stays in it.
                if (mode.equals("flat")) {
                    temp = this.getValue(value, "cylinders");
					if (temp != null) {
                        this.options.put("cylinders", temp);
                    }
                    temp = this.getValue(value, "heads");
                    if (temp != null) {
                        this.options.put("heads", temp);
                    }
					
					
                    temp = this.getValue(value, "spt");
                    if (temp != null) {
                        this.options.put("spt", temp);
                    }
                }
                else {
                    this.options.clear();
                }
            }
            return true;
        }
        else if (key.equals("#ata0-slave") || key.equals("#ata1-master") || key.equals("#ata1-slave")) {
            // Commented keys get the same checks and also return true, so a disabled disk still
            // counts for readSlaveDisk.
            final String type = this.getValue(value, "type");
            if (type == null || !type.equals("disk")) {
                return false;
            }
            final String temp = this.getValue(value, "path");
            if (temp == null || temp.length() <= 0) {
                return false;
            }
            final String mode = this.getValue(value, "mode");
            if (mode == null) {
                return false;
            }
            if (mode.equals("vvfat")) {
                return false;
            }
            if (this.fullPath != null) {
                this.fullPath.append(this.bochsConfig.unquote(temp));
            }
            if (this.diskMode != null) {
                this.diskMode.append(mode);
            }
            if (this.options != null) {
                if (mode.equals("flat")) {
                    final String cylinders = this.getValue(value, "cylinders");
                    if (cylinders != null) {
                        this.options.put("cylinders", cylinders);
                    }
                    final String heads = this.getValue(value, "heads");
                    if (heads != null) {
                        this.options.put("heads", heads);
                    }
                    final String spt = this.getValue(value, "spt");
                    if (spt != null) {
                        this.options.put("spt", spt);
                    }
                }
                else {
                    this.options.clear();
                }
            }
            return true;
        }
        return false;
    }
}
