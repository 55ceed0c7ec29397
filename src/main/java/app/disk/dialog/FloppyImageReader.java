/*
 * Copies the floppya image path into a caller buffer and reports whether the disk is inserted;
 * BochsConfig.readFloppyA uses it.
 */
package app.disk.dialog;

public class FloppyImageReader extends BochsConfig.PciSlotConfig
{
    public final BochsConfig bochsConfig;
    public final StringBuffer imagePath;
    
    public FloppyImageReader(final BochsConfig bochsConfig, final StringBuffer imagePath) {
        // The qualified super call binds this reader to bochsConfig's configPath.
        bochsConfig.super();
        this.bochsConfig = bochsConfig;
        this.imagePath = imagePath;
		
    }
    
    @Override
    public boolean shouldTransform(final String value) {
        final String key = this.parseKey(value);
        if (key == null || !key.equals("floppya")) {
            return false;
        }
        // Image keys are tried in the order 720k, 1_44, 2_88, and only the first one found is
        // used; setFloppyA keeps only one of them.
        String image = this.getValue(value, "720k");
        if (image == null) {
            image = this.getValue(value, "1_44");
        }
        if (image == null) {
            image = this.getValue(value, "2_88");
        }

        if (image != null && this.imagePath != null) {
            this.imagePath.append(this.bochsConfig.unquote(image));
        }
        final String status = this.getValue(value, "status");
        return status != null && status.equals("inserted");
    }
}
