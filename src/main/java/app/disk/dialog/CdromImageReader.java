package app.disk.dialog;

/**
 * Reader for readCdrom. Matches uncommented ata lines of type=cdrom. The path is appended whatever
 * the status, and true means status=inserted.
 */
public class CdromImageReader extends BochsConfig.PciSlotConfig
{
    public final BochsConfig bochsConfig;
    public final StringBuffer imagePath;
    
    public CdromImageReader(final BochsConfig bochsConfig, final StringBuffer imagePath) {
        bochsConfig.super();
        this.bochsConfig = bochsConfig;
        this.imagePath = imagePath;
    }
    
    @Override
    public boolean shouldTransform(final String value) {
        final String key = value.trim();
        //the key value is begin with ata
        if (key.startsWith("ata")) {     
            final String type = this.getValue(key, "type");
            
            if (type == null || !type.equals("cdrom")) {
                return false;
            }
		
            
            final String status = this.getValue(key, "status");
			
            final String f = this.getValue(key, "path");
            if (f != null && this.imagePath != null) {
                this.imagePath.append(this.bochsConfig.unquote(f));
            }
            return "inserted".equals(status);
        }
        return false;
    }
}
