/*
 * Scans the config for active cdrom drives. For each one it copies the image path into a caller
 * buffer and reports whether the drive is inserted; BochsConfig.readCdrom builds one and calls
 * hasTransformedLine on it.
 */
package app.disk.dialog;

public class CdromImageReader extends BochsConfig.PciSlotConfig
{
    public final BochsConfig bochsConfig;
    public final StringBuffer imagePath;
    
    public CdromImageReader(final BochsConfig bochsConfig, final StringBuffer imagePath) {
        // bochsConfig.super() supplies the enclosing instance the inner PciSlotConfig needs, so
        // the file opened is bochsConfig's configPath.
        bochsConfig.super();
        this.bochsConfig = bochsConfig;
        this.imagePath = imagePath;
    }
    
    @Override
    public boolean shouldTransform(final String line) {
        final String value = line.trim();
        //the key value is begin with ata
        if (value.startsWith("ata")) {     
            final String type = this.getValue(value, "type");
            
            if (type == null || !type.equals("cdrom")) {
                return false;
            }
		
            
            final String status = this.getValue(value, "status");
			
            final String path = this.getValue(value, "path");
            // The path is appended before the status check, so imagePath also gets the path of an
            // ejected drive.
            if (path != null && this.imagePath != null) {
                this.imagePath.append(this.bochsConfig.unquote(path));
            }
            // A missing status counts as not inserted.
            return "inserted".equals(status);
        }
        return false;
    }
}
