/*
 * Copies the ata0-master disk settings into caller buffers for BochsConfig.readMasterDisk: the
 * unquoted path, the mode, and for flat mode the cylinders, heads and spt geometry. An active line
 * is accepted and returns true. A commented #ata0-master line that is not vvfat fills the same
 * buffers but returns false. Lines without type disk, a path or a mode are rejected.
 */
package app.disk.dialog;

import java.util.Map;

public class MasterDiskReader extends BochsConfig.PciSlotConfig
{
    public final BochsConfig bochsConfig;
    public final StringBuffer fullPath;
    public final StringBuffer diskMode;
    /**
     * Receives the geometry for flat mode and is cleared for any other mode; a null map skips
     * geometry.
     */
    public final Map options;
    
    public MasterDiskReader(final BochsConfig bochsConfig, final StringBuffer fullPath, final StringBuffer diskMode, final Map disk_options) {
        // The qualified super call binds this reader to bochsConfig's configPath.
        bochsConfig.super();
        this.bochsConfig = bochsConfig;
        this.fullPath = fullPath;
        this.diskMode = diskMode;
        this.options = disk_options;
        
    }
    
    @Override
    public boolean shouldTransform(final String value) {
        final String key = this.parseKey(value);
		
        if ("ata0-master".equals(key)) {
            final String type = this.getValue(value, "type");
            if (type == null || !type.equals("disk")) return false;
            final String filePath = this.getValue(value, "path");
			
            if (filePath == null || filePath.length() <= 0) return false;
            // The path is appended before the mode check, so a line with a path but no mode leaves
            // the path in fullPath while returning false.
            if (this.fullPath != null) this.fullPath.append(this.bochsConfig.unquote(filePath));
	
			
			
            final String mode = this.getValue(value, "mode");
			
            if (mode == null) return false;
            if (this.diskMode != null) this.diskMode.append(mode);
	
            if (this.options != null)
            {
                if (mode.equals("flat"))
                {
                	String temp = this.getValue(value, "cylinders");
                	
                    if (temp != null) 
                    {
                	
                		this.options.put("cylinders", temp);
                    }
					
					 temp = this.getValue(value, "heads");
                    if (temp != null)
                    {
                    	 this.options.put("heads", temp);
                    }
					
					temp = this.getValue(value, "spt");
                    if (temp != null)
                    {
                    	 this.options.put("spt", temp);
                    }
					
				}
                
                else
                {
                    // Clearing removes any geometry already in the map, since geometry is copied
                    // here only for flat images.
                    this.options.clear();
                }
            }
            return true;
        }
        
        else if ("#ata0-master".equals(key)) {
            final String type = this.getValue(value, "type");
            if (type == null || !type.equals("disk")) return false;
		
            
			//parse the image file path
            final String filePath = this.getValue(value, "path");
			
            if (filePath == null || filePath.length() <= 0) return false;
            final String mode = this.getValue(value, "mode");
            if (mode == null) return false;
			
            // A commented vvfat line is skipped here, while the active branch above has no vvfat
            // test.
            if (mode.equals("vvfat")) return false;
			
            if (this.fullPath != null) this.fullPath.append(this.bochsConfig.unquote(filePath));
            if (this.diskMode != null) this.diskMode.append(mode);
            if (this.options != null)
            {
            	
                if (mode.equals("flat"))
                {
                	String temp = this.getValue(value, "cylinders");
                    if (temp  != null) 
                    {
                    	 this.options.put("cylinders", temp);
                    }
                    
                    temp = this.getValue(value, "heads");
                    if (temp != null)
                    {
                    	 this.options.put("heads", temp);
                    }
                    
					temp = this.getValue(value, "spt");
                    if (temp != null)
                    {
                    	 this.options.put("spt", temp);
                    }
                }
                
                else
                {
                    this.options.clear();
                }
            }
        }
		
        // The commented branch also ends here, so a commented line never makes readMasterDisk
        // report true.
        return false;
    }
	
	
}
