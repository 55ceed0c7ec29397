/*
 * Reads and edits a Bochs configuration file for the disk and hardware settings screens, and maps
 * UI labels such as "NE2000 PCI" or "Cirrus" to config keys and back. Single values go through the
 * shared config object's getParameter and setParameter calls. Edits that span lines build a
 * throwaway PciSlotConfig subclass: its shouldTransform picks the lines, its transformLine
 * rewrites them, and applyTransforms is then called. Queries call hasTransformedLine with a
 * shouldTransform that can also copy values into caller buffers, as the separate reader classes
 * do. A ParameterNotFoundException is ignored, other exceptions go to the Lbochs logger, and the
 * method then returns a fallback value.
 */
package app.disk.dialog;

import android.graphics.Color;

import app.dialog.GuiMessages;
import app.dialog.PropertyFile;
import app.dialog.PropertyFile.ParameterNotFoundException;
import common.util.text.builder.ArgBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lb.myapp.lbochs.Lbochs;

public class BochsConfig  {
    
	
    /**
     * Shared editor for single-parameter reads and writes. It is built in the constructor over the
     * same configPath that every throwaway PciSlotConfig uses.
     */
    public  PciSlotConfig config;	
	/**
	 * Read by each PciSlotConfig constructor through BochsConfig.this, so it must be set before
	 * any of them is built.
	 */
	public  String configPath;
    /**
     * Used only to reach the logger in logError, so it must be non-null for error paths to log.
     */
    public  Lbochs bochs;
      
	
    public BochsConfig(Lbochs bochs, String configPath) {
        this.bochs = bochs;
		this.configPath = configPath;				
        // configPath is assigned first because the PciSlotConfig constructor reads
        // BochsConfig.this.configPath. Building config earlier would pass a null path to new File,
        // which throws NullPointerException.
        this.config = new PciSlotConfig();      
    }    
	
	
    /**
     * Maps the card label to its entry name, with both NE2000 labels sharing ne2k, and sets ethmod
     * to slirp or vnet. Any other label, such as "NONE", returns without writing. isSlirpNetwork
     * reads the same value back.
     */
    public  void setEthernetMode(String ethernetMode, final boolean slirpMode) {
        try {
            String networkName = null;
            if (ethernetMode.equals("NE2000 ISA") || ethernetMode.equals("NE2000 PCI")) {
                networkName = "ne2k";
            } 				
            else if (ethernetMode.equals("E1000 (PCI)")) {
                networkName = "e1000";
            }
            else {
                return ;
            }	
            config.setParameter(networkName, "ethmod", slirpMode ? "slirp" : "vnet", null);
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
    /**
     * Returns what hasTransformedLine reports for a SlaveDiskReader, whose shouldTransform copies
     * the path, mode and geometry into the caller's buffers and map. The reader also accepts
     * commented (#) entries, so true here does not mean the disk is active. Exceptions are logged
     * and give false.
     */
    public boolean readSlaveDisk(final StringBuffer fullPath, final StringBuffer diskMode, final Map<String, String> disk_options) {
        PropertyFile file = new SlaveDiskReader(this, fullPath, diskMode, disk_options);
        try {
            file.commentsEnabled = false;
            return file.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
    
    /**
     * MasterDiskReader's shouldTransform returns true only for an active ata0-master disk line. It
     * also fills the buffers from a commented #ata0-master line, so the buffers can be non-empty
     * when this returns false.
     */
    public boolean readMasterDisk(final StringBuffer fullPath, final StringBuffer diskMode, final Map<String, String> disk_options) {
        PropertyFile file = new MasterDiskReader(this, fullPath, diskMode, disk_options);
        try {
            file.commentsEnabled = false;
            return file.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
    
    /**
     * VvfatDiskReader's shouldTransform returns true only for an active ata line that is a vvfat
     * disk with a path. A commented vvfat line only appends its path, so fullPath can hold a value
     * when this returns false.
     */
    public boolean readVvfatDisk(final StringBuffer fullPath) {
        PropertyFile file = new VvfatDiskReader(this, fullPath);
        try {
            file.commentsEnabled = false;
            return file.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
    
    /**
     * Treats the display_library options value as a quoted comma list. With options "a,b":
     * unchecking b writes "a", unchecking a lone a removes the options parameter, checking c
     * writes "a,b,c", and checking an option already present writes nothing.
     */
    public  void setDisplayOption(final String optionName, final boolean isChecked) {
        try {
			//get the display_library options value
            final String value = config.getParameter("display_library", "options");
			//if the option does not exist
            if (value == null) {
							
                // With no options yet, unchecking has nothing to remove, and checking writes the
                // single option in quotes.
                if (!isChecked) {
                    //the option does not exists, remove it does nothing
                    return ;
                }
			
				//the option does not exists, create new with the optionName
				config.setParameter("display_library", "options", quoteValue(optionName), null);
            }
            else {
				
                // unquote strips the surrounding double quotes so the split sees bare names;
                // quoteValue adds them back on every write.
                final String options = unquote(value);
                final String[] split = options.split(",");
                //remove the option from the list
                if (!isChecked) {
                    // Rebuilds the list without optionName and keeps the other items in order. A
                    // comma is added only between kept items, so no leading comma appears.
                    String newValue = "";
                    for (final String item : split) {
                        if (!item.equals(optionName)) {
                            if (newValue.length() > 0) newValue += ",";
                            newValue += item;
                        }
                    }
					
                    //write back the remaining options
                    if (newValue.length() > 0) {
                        config.setParameter("display_library", "options", quoteValue(newValue), null);
                    }
                    //no options left, remove the entry
                    else {
                        config.removeParameter("display_library", "options");
                    }
                }
				//add the option if it is not present yet
                else {
                    boolean found = false;
					
                    for (final String item : split) {
                        if (item.equals(optionName)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        String newValue = options;
                        // An empty but quoted value splits to one empty item and has length 0, so
                        // the new option is written without a leading comma, e.g. "" plus c gives
                        // "c".
                        if (options.length() > 0) newValue += ",";
                        newValue += optionName;
                        config.setParameter("display_library", "options", quoteValue(newValue), null);
                    }
                }
            }
        }
		//如果没有找到display_library，那么返回
        catch (ParameterNotFoundException e1) {

        }
        catch (Exception e2) {
            logError(e2.getMessage());
        }      
    }
    
    
  
    /**
     * Rewrites every ata or #ata line whose type is disk and whose mode is vvfat. The path becomes
     * the quoted fullPath, and the leading # is removed when isVvfat is set and added when it is
     * not, so the vvfat entry is toggled rather than deleted.
     */
    public  void setVvfatPath(final String fullPath, final boolean isVvfat) {
        final String quotedPath = quoteValue(fullPath);
        PropertyFile file = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                // Trimmed so that indentation does not hide the ata or #ata prefix.
                final String value = line.trim();
                if (!value.startsWith("ata") && !value.startsWith("#ata")) return false;
                return "disk".equals(getValue(value, "type")) && "vvfat".equals(getValue(value, "mode"));
            }
            @Override
            public String transformLine(final String value) {
               
						String result = replaceParameter(value, "path", quotedPath).trim();
						if (isVvfat && result.startsWith("#")) {
							result = result.substring(1);
						}
						 
                                	
						if (!isVvfat && !result.startsWith("#")) {
							result = "#" + result;
						}
						return result;
            }
        };
        try {
            file.commentsEnabled = false;
            file.applyTransforms();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
    }
    
   
    /**
     * Returns cpu ips in whole millions, rounded down. "50M" gives 50, "2000K" gives
     * 2000*1000/1000000 = 2, "500K" gives 0, and a bare "30000000" gives 30. M is looked for
     * before K. A missing cpu entry returns -1 without logging; other failures, such as a missing
     * ips value or a non-number, are logged and also give -1.
     */
    public  int getCpuIps() {
        try {
            final Map<String, String> cpu_options = this.config.parseParameters("cpu");
            String cpuIps = cpu_options.get("ips");
            int multiplyer;
            int index = cpuIps.indexOf("M");
            if (index == -1) {
                index = cpuIps.indexOf("K");
                multiplyer = (index != -1) ? 1000 : 1;
            }
            else {
                multiplyer = 1000000;
            }
            cpuIps = (index != -1) ? cpuIps.substring(0, index) : cpuIps;
            return Integer.parseInt(cpuIps) * multiplyer / 1000000;
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return -1;    
    }
    
   
    /**
     * Returns the raw guest value, or null when the memory entry is missing.
     */
    public  String getMemoryGuest() {
        try {
            return config.getParameter("memory", "guest");
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;    
    }
   
    /**
     * Writes fullPath exactly as given, without the quoting that time0 and disk paths get.
     * loadBiosOptions later compares this stored value against its table paths.
     */
    public  void setRomImage(final String fullPath) {
        try {
            config.setParameter("romimage", "file", fullPath, null);      
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
   
    /**
     * time0 is stored in quotes; getClockTime unquotes it when reading.
     */
    public  void setClockTime0(final String time0) {
        try {
            config.setParameter("clock", "time0", quoteValue(time0), null);
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    /**
     * Edits the ata0-master disk line, active or commented. A null fullPath or optionPath leaves
     * the path or mode as it is. Geometry is cleared first and rebuilt only from disk_options, so
     * a call with an empty map drops any old cylinders, heads and spt. isChecked then decides
     * whether the line ends with or without a leading #.
     */
    public  void setHardDiskMaster(final String fullPath, final String optionPath, final Map<String, String> disk_options, final boolean isChecked) {
        final String quotedPath = quoteValue(fullPath);
        PropertyFile hdd = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                if (key == null) return false;
                return (!key.equals("ata0-master") && !key.equals("#ata0-master")) ? false : "disk".equals(getValue(line, "type"));
            }
            @Override
            public String transformLine(final String line) {
                String result = line;
                if (quotedPath != null) result = putValue(result, "path", quotedPath, null);
                if (optionPath != null) result = putValue(result, "mode", optionPath, null);
				
				//remove the cylinders,heads,spt
				result  = removeParamFromValue(result,"cylinders");
				result  = removeParamFromValue(result,"heads");
				result  = removeParamFromValue(result,"spt");
				
				// Only keys present in disk_options are written back, so a map holding just
				// cylinders leaves heads and spt absent.
				if(disk_options != null && disk_options.size() > 0){					
					String value = disk_options.get("cylinders");
					if(value != null) result = putValue(result, "cylinders", value, null);
					
					value = disk_options.get("heads");
					if(value != null) result = putValue(result, "heads", value, null);
										
					value = disk_options.get("spt");
					if(value != null) result = putValue(result, "spt", value, null);
				}		
       
           
                // The # marker is toggled after the value edits. Enabling strips one # and
                // disabling adds one only if none is there, so repeated calls do not stack
                // markers.
                if (isChecked && result.startsWith("#")) {
                    result = result.substring(1);
                }
                else if (!isChecked && !result.startsWith("#")) {
                    result = "#" + result;
                }
                return result;
            }
        };
        try {
            hdd.commentsEnabled = false;
            hdd.applyTransforms();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
    }
  
    
    /**
     * Does the same edit as setHardDiskMaster on each ata0-slave, ata1-master and ata1-slave disk
     * line, active or commented, whose mode is not vvfat. A line with no type is skipped. If
     * several such lines exist, each gets the same path, mode and geometry.
     */
    public void setHardDiskSlave(final String fullPath, final String optionPath, final Map<String, String> disk_options, final boolean isChecked) {
        final String quotedPath = quoteValue(fullPath);
        PropertyFile hdd = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String value = line.trim();
                final String key = parseKey(value);
                if (key == null) return false;
                if (key.equals("ata0-slave") || key.equals("#ata0-slave") || key.equals("ata1-master") || key.equals("#ata1-master") || key.equals("ata1-slave") || key.equals("#ata1-slave")) {
                    final String type = getValue(value, "type");
                    return (type == null) ? false : (type.equals("disk") && !"vvfat".equals(getValue(value, "mode")));
                }
                return false;
            }
            @Override
            public String transformLine(final String line) {
                // Trimmed before editing so the # test below sees the first real character.
                String result = line.trim();
               
	
				if (quotedPath != null) result = putValue(result, "path", quotedPath, null);  
		
               
				
                if (optionPath != null) {
					result = putValue(result, "mode", optionPath, null);
                                  
                }
				
				//remove the cylinders,heads,spt
				result  = removeParamFromValue(result,"cylinders");
				result  = removeParamFromValue(result,"heads");
				result  = removeParamFromValue(result,"spt");
				//add the cylinders,heads,spt
				if(disk_options != null && disk_options.size() > 0){					
					String value = disk_options.get("cylinders");
					if(value != null) result = putValue(result, "cylinders", value, null);
					
					value = disk_options.get("heads");
					if(value != null) result = putValue(result, "heads", value, null);
										
					value = disk_options.get("spt");
					if(value != null) result = putValue(result, "spt", value, null);
				}		
       
           
                if (isChecked && result.startsWith("#")) {
                    result = result.substring(1);
                }
                else if (!isChecked && !result.startsWith("#")) {
                    result = "#" + result;
                }
                return result;
            }
        };
        try {
            hdd.commentsEnabled = false;
            hdd.applyTransforms();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
    }
    
    
    //config the floppy
    public  void setFloppyA(final String driveType, final String fullPath, final boolean isInserted, final boolean isProtected) {
        // Rewrites the floppya line. When both driveType and fullPath are given, any 720k, 1_44 or
        // 2_88 image key is dropped and driveType is set to the quoted path, with status passed as
        // putValue's last argument. Status then becomes inserted or ejected. write_protected is
        // put as 1 when protected and replaced by 0 otherwise. FloppyImageReader reads these keys
        // back.
        final String quotedPath = quoteValue(fullPath);
        PropertyFile floppya = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);    
										
                return (key == null) ? false : key.equals("floppya");
            }
            @Override
            public String transformLine(final String line) {
                String result = line;               
                // Dropping all three size keys first leaves a single image key when the drive type
                // changes, e.g. from 1_44 to 720k. FloppyImageReader would otherwise pick
                // whichever it tries first.
                if (driveType != null && quotedPath != null) {
                    result = removeParamFromValue(result, "720k");
                    result = removeParamFromValue(result, "1_44");
                    result = removeParamFromValue(result, "2_88");
                    result = putValue(result, driveType, quotedPath, "status");      
                }
				
                result = replaceParameter(result, "status", isInserted ? "inserted" : "ejected");
                result = isProtected ? putValue(result, "write_protected", "1", null) : replaceParameter(result, "write_protected", "0");
                return result;
            }
        };
        try {
            floppya.applyTransforms();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
    }
	
	
    /**
     * Updates each active ata line of type cdrom. Commented #ata lines fail the startsWith test
     * and stay untouched. A null fullPath keeps the current path, but the status still changes.
     */
    public  void setCdrom(final String fullPath, final boolean isInserted) {
        final String quotedPath = quoteValue(fullPath);
        PropertyFile ata = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String str) {
                final String line = str.trim();
                if (line.startsWith("ata")) {        
                    return "cdrom".equals(getValue(line, "type"));
                }
                return false;
            }
            @Override
            public String transformLine(final String line) {
                String result = line;
                if (quotedPath != null) result = replaceParameter(result, "path", quotedPath);
                result = replaceParameter(result, "status", isInserted ? "inserted" : "ejected");
                return result;
            }
        };
        try {
            ata.applyTransforms();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
    }
	
	
    /**
     * CdromImageReader's shouldTransform appends the path of each active cdrom line to imagePath
     * and returns true for an inserted drive. The buffer can therefore hold a path even when this
     * returns false.
     */
    public  boolean readCdrom(final StringBuffer imagePath) {
        PropertyFile ata = new CdromImageReader(this, imagePath);
        try {
            return ata.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
   
	
    /**
     * Maps time0 to a display label. Missing or empty gives "本机时间", local gives the same label,
     * utc gives "协调时间", and any other value is returned unquoted.
     */
    public  String getClockTime() {
        try {
            String time = this.config.parseParameters("clock").get("time0");
            if (time == null || time.length() == 0) return "本机时间";
            time = unquote(time);
            if (time.equals("local")) {
                time = "本机时间";
            }
            else if (time.equals("utc")) {
                time = "协调时间";
            }
            return time;
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;    
    }
	
	
	//配置mouse,add the mouse
    public  void setMouseType(final String mouseType) {
        // Writes the mouse entry with enabled=0 and the mapped type, then adjusts the serial
        // ports. For PS/2 types, every com port in mouse mode is set back to mode null. For serial
        // types, the first com port in mode null gets enabled=1 and mode=mouse. Unknown labels
        // return before anything is written.
        PropertyFile mouse = new PciSlotConfig() {
			
            // Set once a com port has been switched to mouse. Later com lines in the file then
            // pass through unchanged, so only one port gets the mouse.
            public boolean skipped = false;
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                if (key == null) return false;
                return key.equals("com1") || key.equals("com2") || key.equals("com3") || key.equals("com4");
            }
            @Override
            public String transformLine(String value) {
                if (this.skipped) return value;
                final String mode = getValue(value, "mode");
				
                if (mouseType.equals("PS/2") || mouseType.equals("PS/2 Wheel")) {
                    if ("mouse".equals(mode)) {
                        value = replaceParameter(value, "mode", "null");
                    }
                }
				
                else if (mouseType.equals("Serial") || mouseType.equals("Serial Wheel") || mouseType.equals("Serial Msys")) {
                    if ("null".equals(mode)) {
                        value = replaceParameter(value, "enabled", "1");
                        value = putValue(value, "mode", "mouse", null);
                        this.skipped = true;
                    }
                }
				
                return value;
            }
			
        };
        try {
            String value;
			//interpret the search type
            if (mouseType.equals("PS/2")) {
                value = "ps2";
            }
            else if (mouseType.equals("PS/2 Wheel")) {
                value = "imps2";
            }
            else if (mouseType.equals("Serial")) {
                value = "serial";
            }
            else if (mouseType.equals("Serial Wheel")) {
                value = "serial_wheel";
            }
            else if (mouseType.equals("Serial Msys")) {
                value = "serial_msys";
            }
            else {
                return;
            }
			
            // The mouse entry is written before com1 because com1 is inserted after it.
            this.config.insertEntryAfter("mouse", "enabled=0,type=" + value, "sound");
            if (mouseType.equals("Serial") || mouseType.equals("Serial Wheel") || mouseType.equals("Serial Msys")) {
                // For serial types, a com1 entry in mode null is added so the transform below has
                // a port to claim.
                this.config.insertEntryAfter("com1", "enabled=0,mode=null", "mouse");
            }
            // The transform runs last, after com1 is written, so a freshly inserted null-mode port
            // can be the one switched to mouse.
            mouse.applyTransforms();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
    }
	 
    /**
     * FloppyImageReader's shouldTransform appends the floppya image path to imagePath and returns
     * true only when the status is inserted.
     */
    public  boolean readFloppyA(final StringBuffer imagePath) {
        PropertyFile floppya = new FloppyImageReader(this, imagePath);
		
        try {
            return floppya.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }

	//unquoted the value
    public  String unquote(final String optionValue) {
        // Strips one double quote from each end, each end checked on its own. "\"a\"" gives "a",
        // "\"a" gives "a", and a lone "\"" gives "" because startIndex 1 is not below endIndex 0.
        // Null and empty come back unchanged.
        if (optionValue == null || optionValue.length() == 0) return optionValue;
        final int len = optionValue.length();
        int startIndex = 0;
        if (optionValue.charAt(0) == '\"') startIndex = 1;
        int endIndex = len;
        if (optionValue.charAt(len-1) == '\"') endIndex = len - 1;
        if (startIndex >= endIndex) return "";
        return optionValue.substring(startIndex, endIndex);
    }
    

    /**
     * Only overrides shouldTransform, so this is a presence check. Any ata or #ata disk line with
     * mode vvfat counts, whether enabled or not.
     */
    public  boolean hasVvfatDisk() {
        PropertyFile ata = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String value = line.trim();
				
                if (value.startsWith("ata") || value.startsWith("#ata")) {
                    final String type = getValue(value, "type");
                    final String mode = getValue(value, "mode");
                    return "disk".equals(type) && "vvfat".equals(mode);
                }
                return false;
            }
        };
        try {
            ata.commentsEnabled = false;
            return ata.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
    
    
    /**
     * Counts an ata0-master disk line whether active or commented. Unlike MasterDiskReader, it
     * does not check the path or mode.
     */
    public  boolean hasMasterDisk() {
        PropertyFile file = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                if (("ata0-master".equals(key) || "#ata0-master".equals(key))) {            
                    return "disk".equals(getValue(line, "type"));
                }
                return false;
            }
        };
        try {
            file.commentsEnabled = false;
            return file.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
  
    /**
     * Uses the same keys as SlaveDiskReader, active or commented. A line needs type disk and a
     * mode other than vvfat; a missing mode rejects it.
     */
    public  boolean hasSlaveDisk() {
        PropertyFile file = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String value = line.trim();
                if (value.length() == 0) return false;
                String key = parseKey(value);
                if (key == null) return false;
                if (key.equals("ata0-slave") || key.equals("ata1-master") || key.equals("ata1-slave") || key.equals("#ata0-slave") || key.equals("#ata1-master") || key.equals("#ata1-slave")) {
                    final String type = getValue(value, "type");
                    final String mode = getValue(value, "mode");
                    if (type == null || !type.equals("disk") || mode == null || mode.equals("vvfat")) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        };
        try {
            file.commentsEnabled = false;
            return file.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
    
	
	//clock whether with sync or not
    public  String getClockSync() {
        // Builds the label that setClockSync parses back. sync=both with rtc_sync=1 gives "低速实时 &
        // 隔时校准", and sync=realtime alone gives "实时". A missing or empty sync, or none, gives
        // "none". slowdown ignores rtc_sync, and an unrecognised sync returns null.
        try {
            final Map<String, String> clock = config.parseParameters("clock");
            String sync = clock.get("sync");
            if (sync == null || sync.length() == 0) return "none";
			
            String rtc_sync = clock.get("rtc_sync");

            if (sync.equals("none")) return "none";
			
            if (sync.equals("slowdown")) return "低速";
	
            if (sync.equals("realtime"))
                sync = "实时";
	
            else if (sync.equals("both"))
                sync = "低速实时";
	
            else 
                return null;
	
            return ("1".equals(rtc_sync))? sync + " & 隔时校准" : sync;
			
			
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;    
    }
	

	


    public  void setClockSync(final String newValue) {
        // The reverse of getClockSync; the LinkedHashMap hands sync to updateEntries before
        // rtc_sync. newValue must not be null, because the comparisons run before the try and a
        // null would throw to the caller.
        final Map<String, String> map = new LinkedHashMap<>();
        if (newValue.equals("none")) {
            map.put("sync", "none");
        }
        
        if (newValue.equals("低速")) {
            map.put("sync", "slowdown");
        }
		
        if (newValue.equals("实时") || newValue.equals("实时 & 隔时校准")) {
            map.put("sync", "realtime");
		}
		
        if (newValue.equals("低速实时") || newValue.equals("低速实时 & 隔时校准")) {
            map.put("sync", "both");
        }
		
        // rtc_sync is "1" only for the two labels ending in " & 隔时校准" and null for all others. An
        // unrecognised label adds no sync key, so only rtc_sync is passed on.
        map.put("rtc_sync", (!newValue.equals("实时 & 隔时校准") && !newValue.equals("低速实时 & 隔时校准"))? null : "1");
        try {
            config.updateEntries("clock", map);
        }
        catch (ParameterNotFoundException e1) {

		}        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }

	
    /**
     * The inverse of setVideoAdapter's extension mapping, tested by substring in the order none,
     * cirrus, vbe, voodoo. An unmatched extension returns null.
     */
    public  String getVgaAdapter() {
        try {
            final String extension = config.getParameter("vga", "extension");
            if (extension == null) return null;
            if (extension.contains("none")) return "VGA Simple";
            if (extension.contains("cirrus")) return "Cirrus";
            if (extension.contains("vbe")) return "VESA VBE";
            if (extension.contains("voodoo")) return "Voodoo Banshee";
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;
    }
	
    /**
     * The inverse of the label-to-type mapping in setMouseType. Unknown types and a missing entry
     * give null.
     */
    public  String getMouseType() {
        try {
            final String value = config.getParameter("mouse", "type");
            if (value == null) return null;
			
            if (value.equals("ps2")) {
                return "PS/2";
            }
            if (value.equals("imps2")) {
                return "PS/2 Wheel";
            }
            if (value.equals("serial")) {
                return "Serial";
            }
            if (value.equals("serial_wheel")) {
                return "Serial Wheel";
            }
            if (value.equals("serial_msys")) {
                return "Serial Msys";
            }
			
        }
        catch (ParameterNotFoundException e1) {

        }        		
		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;       
    }
	

	
    public  boolean hasNetworkCard() {
        boolean nicIsa = false; //false when the entry is missing
        try {
            try {
                // A missing enabled value counts as present, since only an explicit "0" leaves the
                // flag false.
                final String enabled = this.config.getParameter("ne2k", "enabled");
                nicIsa = !"0".equals(enabled);
            }
            catch (ParameterNotFoundException e1) {

            }
        }
        catch (Exception e2) {
            logError(e2.getMessage());
            return false;
        }
        boolean nicPci = false; //false when the entry is missing
        try {
            try {
                final String enabled = this.config.getParameter("e1000", "enabled");
                nicPci = !"0".equals(enabled);
            }
            catch (ParameterNotFoundException e1) {

            }
            return !(nicIsa && nicPci);
        }
        
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;       
    }
	
    /**
     * Stored unquoted, exactly as given; getKeyboardUserShortcut returns it raw.
     */
    public  void setKeyboardUserShortcut(final String newValue) {
        try {
            config.setParameter("keyboard", "user_shortcut", newValue, null);
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
    public  String getKeyboardUserShortcut() {
        try {
            return config.getParameter("keyboard", "user_shortcut");
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;       
    }
	
    /**
     * Lists the display models for a CPU family. The three lists together hold the ten names that
     * cpuModelToKey knows. Any other string gets an empty array.
     */
    public  String [] getCpuModelsFor(final String cpuid) {
        if (cpuid.equals("586")) {
            return new String[] {
                "Pentium", "Pentium MMX"
            };
        }
        if (cpuid.equals("686")) {
            return new String[] {
                "Pentium II", "Pentium III", "Pentium IV", "Core Duo T2400", "Atom N270"
            };
        }
        if (cpuid.equals("686X64")) {
            return new String[] {
                "Celeron D336", "Core Duo T9600", "Core I5 520M"
            };
        }
        return new String[] {};
	}
	
    /**
     * Each default belongs to the matching getCpuModelsFor list. 686 defaults to Pentium IV rather
     * than to the first entry of its list.
     */
    public  String getDefaultCpuModel(final String cpuid) {
        if (cpuid.equals("586")) {
            return "Pentium";
        }
        if (cpuid.equals("686")) {
            return "Pentium IV";
        }
        if (cpuid.equals("686X64")) {
            return "Celeron D336";
        }
        return null;
    }
	
	
    public  boolean isCpuidLimitWinnt() {
        try {
            // Only an explicit "1" is true. A missing value or entry gives false.
            final String value = config.getParameter("cpu", "cpuid_limit_winnt");
            return value != null && value.equals("1");
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;       
    }
    
    public  void setCpuidLimitWinnt(final boolean newValue) {
        try {
            config.setParameter("cpu", "cpuid_limit_winnt", newValue ? "1" : "0", null);
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    /**
     * Exact, case-sensitive match against the unquoted comma list, so "st" does not match "stx".
     */
    public  boolean hasDisplayOption(final String option) {
        try {
            final String value = config.getParameter("display_library", "options");
            if (value != null) {
                final String options = unquote(value);
                final String[] split = options.split(",");
                for (final String item : split) {
                    if (item.equals(option)) {
                        return true;
                    }
                }
            }
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;       
    }
	
    /**
     * st is checked first, so ST wins when both st and mt are set. ST is also the result when
     * neither is set.
     */
    public  Lbochs.CpuThreadMode getThreadMode() {
        if (hasDisplayOption("st")) return Lbochs.CpuThreadMode.ST;
        if (hasDisplayOption("mt")) return Lbochs.CpuThreadMode.MT;
        return Lbochs.CpuThreadMode.ST;
    }
	
    /**
     * These four models are exactly the ones for which getCpuIpsSpec returns something other than
     * "1". setCpuModel removes the quantum setting for every other model. The set is rebuilt on
     * each call.
     */
    public  boolean isSlowCpu(final String newModel) {
        final Set slowCpus = new HashSet();
        slowCpus.add("Core Duo T2400");
        slowCpus.add("Core Duo T9600");
        slowCpus.add("Atom N270");
        slowCpus.add("Core I5 520M");
        return slowCpus.contains(newModel);
    }
	
    
    public  boolean isPciEnabled() {
        try {
            // Only an explicit "0" reads as disabled. A pci entry with no enabled value reads as
            // enabled, and a missing pci entry reads as disabled.
            return !"0".equals(config.getParameter("pci", "enabled"));
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;       
    }
	
	
    /**
     * Applies a CPU choice in two layers. requestModel, a display name or null, sets cpu model,
     * count and quantum. newModel is a family: 386 and 486 disable pci, switch to the legacy BIOS
     * and drop PCI-only devices; other families enable pci with chipset i430fx for 586 or i440fx
     * otherwise, load the latest BIOS and reapply the VGA to the PCI slots.
     */
    public  void setCpuModel(final String newModel, final String requestModel) {
        PropertyFile southbridge = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("pci"));
            }
            @Override
            public String transformLine(String val) {
                
                if (newModel.equals("386") || newModel.equals("486")) {
                    val = replaceParameter(val, "enabled", "0");
                }
                else {
                    val = replaceParameter(val, "enabled", "1");
                    val = putValue(val, "chipset", (newModel.equals("586")) ? "i430fx" : "i440fx", null);
                }
                return val;
            }
        }; 
        
        try {           
            // A null requestModel removes cpu model. getCpuIpsSpec(null) is "1", so count is
            // removed too, and isSlowCpu(null) is false, so quantum is removed as well.
            if (requestModel == null) {
                config.removeParameter("cpu", "model");
            }
            else {
                config.setParameter("cpu", "model", cpuModelToKey(requestModel), null);
            }
            if (getCpuIpsSpec(requestModel).equals("1")) {
                config.removeParameter("cpu", "count");
            }
            else {
                // A spec such as "1:2:1" for Core Duo T2400 is written as count, with ips passed
                // as setParameter's last argument.
                config.setParameter("cpu", "count", getCpuIpsSpec(requestModel), "ips");
            }
            // Quantum is kept only for the models in isSlowCpu; for every other model it is
            // removed here.
            if (!this.isSlowCpu(requestModel)) {
                config.removeParameter("cpu", "quantum");
            }
		
			
            //enabled/disabled southbridge
            if (newModel != null) {
				
                southbridge.applyTransforms();
				
                // bios is filled from the non-VGA table, so the BOCHS LEGACY and BOCHS LATEST
                // paths below come from loadBiosOptions. The current device choices are read
                // before anything is changed.
                Map<String, String> bios = new LinkedHashMap<>();
                this.loadBiosOptions(bios, false);
				
                String soundcard = getSoundCard();
                String netcard= getNetworkCard();
				
                String vga = getVgaAdapter();
				
				//386 and 486 use the legacy bios
                if (newModel.equals("386") || newModel.equals("486")) {
                
                    setRomImage(bios.get("BOCHS LEGACY"));
                    // getSoundCard and getNetworkCard return "NONE" rather than null, so these
                    // equals calls have a non-null receiver.
                    if (soundcard.equals("AudioPCI ES1370")) setSoundCard("NONE");
                    if (netcard.equals("E1000 (PCI)")) setNetworkCard("NONE");
                    // A PCI NE2000 is moved to the ISA variant rather than removed; the E1000 has
                    // no ISA form and is switched off.
                    if (netcard.equals("NE2000 PCI")) setNetworkCard("NE2000 ISA");
					
                    if (this.needsPciVga(vga)) this.applyPciVga(vga, false);
                    if (this.isVoodooEnabled()) this.setVoodooEnabled(false);
                }
				
                else {
					
                    // Families with pci enabled get the latest BIOS, and applyPciVga with doEnable
                    // true puts the current VGA back into a PCI slot.
                    setRomImage(bios.get("BOCHS LATEST"));
                    
					
                    //reapply the vga to the pci slots
                    applyPciVga(vga, true);
                }
            }
        } 
         
        catch (ParameterNotFoundException e1) {

        }        		
		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    /**
     * Writes ips as whole millions, e.g. 50 becomes "50M", which getCpuIps reads back as 50.
     * parseParameters runs first, and if it throws, such as for a missing cpu entry, the write is
     * skipped.
     */
    public  void formatCpuIpsSpec(int newValue) {
        try {
            config.parseParameters("cpu");
            config.setParameter("cpu", "ips", newValue + "M", null);
        } 
        catch (ParameterNotFoundException e1) {

        }        		
		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	 
    /**
     * Keeps the plugin_ctrl speaker flag and the speaker entry in step. Enabling sets the flag to
     * 1 and inserts speaker after pci; disabling sets the flag to 0 and removes the entry.
     */
    public  void setSpeakerEnabled(final boolean newValue) {
        try {  
            config.setParameter("plugin_ctrl", "speaker", newValue ? "1" : "0", null);
            if (newValue) {
                config.insertEntryAfter("speaker", "enabled=1,mode=sound", "pci");
            }
            else {
                config.removeKey("speaker");
            }
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
    public  boolean isSpeakerEnabled() {
        try {
            try {
                // plugin_ctrl speaker decides when present, and a null value there counts as
                // enabled. The speaker entry's enabled value is used only when this lookup throws
                // ParameterNotFoundException.
                return !"0".equals(config.getParameter("plugin_ctrl", "speaker"));
            }
            catch (ParameterNotFoundException e1) {
                //fall back to the speaker entry
                try {
                    return !"0".equals(config.getParameter("speaker", "enabled"));
                }
                catch (ParameterNotFoundException e2) {
                    return false;
                }
            }
        }
        catch (Exception e3) {
            logError(e3.getMessage());
        }
        return false;
    }
    
    /**
     * Returns the cpu count string for a display model. null and every model outside these four
     * give "1", which setCpuModel stores as no count parameter.
     */
    public  String getCpuIpsSpec(String model) {
        if (model == null) {
            return "1";
        }
        if (model.equals("Core Duo T2400")) {
            return "1:2:1";
        }
        if (model.equals("Atom N270")) {
            return "1:1:2";
        }
        if (model.equals("Core Duo T9600")) {
            return "1:2:1";
        }
        if (model.equals("Core I5 520M")) {
            return "1:2:2";
        }
        return "1";
    }
	
	//配置的cpu
    public  int getCpuQuantum() {
        // 16 is returned when quantum is missing, has no value or is not a number. setCpuQuantum
        // stores 16 by removing the parameter, so reading after writing 16 still gives 16.
        try {        
            final String value = config.getParameter("cpu", "quantum");
            return (value == null) ? 16 : Integer.parseInt(value);
        }
        catch (ParameterNotFoundException e1) {

        }        		
		
        catch (NumberFormatException e2) {

        }        		
        catch (Exception e3) {
            logError(e3.getMessage());
        }
        return 16;
    }
	
    public  void setCpuQuantum(final int newValue) {
        try {
            if (newValue == 16) {
                config.removeParameter("cpu", "quantum");
            }
            else {
                // Values other than 16 are written with ips passed as setParameter's last
                // argument, the same argument setCpuModel uses for count.
                config.setParameter("cpu", "quantum", "" + newValue, "ips");
            }
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
	
	
    /**
     * newValue is the whole raw value of the boot entry, passed with clock as the entry to insert
     * after. getBootDevice returns that raw value unchanged.
     */
    public  void setBootDevice(final String newValue) {
        try {
            this.config.insertEntryAfter("boot", newValue, "clock");
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
    public  boolean hasFloppyA() {
        try {        
            // Any floppya entry counts, whether inserted or ejected.
            return this.config.readRawValue("floppya") != null;
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;
    }
    
    public  String getBootDevice() {
        try {
            return this.config.readRawValue("boot");
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;
    }
    
	
    /**
     * Updates three places for the chosen card. The sb16 and es1370 flags on plugin_ctrl change,
     * and the pci slot holding es1370 is freed for NONE and Sound Blaster 16. Then the chosen
     * entry is inserted after pci with default settings if missing, and the other entry is
     * removed. An entry that already exists keeps its settings.
     */
    public  void setSoundCard(final String newValue) {
        PropertyFile pluginCtrl = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("plugin_ctrl"));
            }
            @Override
            public String transformLine(final String val) {
                String line = val;
                if (newValue.equals("Sound Blaster 16")) {
                    line = removeParamFromValue(putValue(line, "sb16", "1", null), "es1370");
                }
                else {
                    // For AudioPCI ES1370 this sets es1370=1; for any other label it removes
                    // es1370. sb16 is removed in both cases.
                    line = removeParamFromValue(newValue.equals("AudioPCI ES1370") ? putValue(line, "es1370", "1", null) : removeParamFromValue(line, "es1370"), "sb16");
                }
                return line;
            }
        };
        PropertyFile pciSlots = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("pci"));
            }
            @Override
            public String transformLine(final String val) {
                String line = val;
                // Only NONE and Sound Blaster 16 free the es1370 slot; the ES1370 choice leaves
                // the slots as they are.
                if (newValue.equals("NONE") || newValue.equals("Sound Blaster 16")) {
                    final String freeSlot = findPciSlot(line, "es1370");
                    if (freeSlot != null) line = removeParamFromValue(line, freeSlot);
                }
                return line;
            }
        };  
        try {           
            pluginCtrl.applyTransforms();            
            pciSlots.applyTransforms();
            if (newValue.equals("Sound Blaster 16")) {
                // pciSlots is reused for the entry edits; like config, it was built over
                // configPath.
                if (pciSlots.readRawValue("sb16") == null) {
                    pciSlots.insertEntryAfter("sb16", "enabled=1,wavemode=1,dmatimer=1000K", "pci");
                }
                pciSlots.removeKey("es1370");
            }
            else if (newValue.equals("AudioPCI ES1370")) {
                if (pciSlots.readRawValue("es1370") == null) {
                    pciSlots.insertEntryAfter("es1370", "enabled=1,wavemode=1,dmatimer=1000K", "pci");
                }
                pciSlots.removeKey("sb16");
            }
            else {
                pciSlots.removeKey("es1370");
                pciSlots.removeKey("sb16");
            }
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
	//sound card
    public  String getSoundCard() {
        // sb16 is checked before es1370, so sb16 wins if both are enabled. An entry with no
        // enabled value counts as enabled. The result is "NONE" when neither applies, never null.
        try {
            try {
                final String enabled = this.config.getParameter("sb16", "enabled");
                if (enabled == null || enabled.equals("1")) return "Sound Blaster 16";
            }
            catch (ParameterNotFoundException e1) {

            }        		
			
            try {
                final String enabled = this.config.getParameter("es1370", "enabled");
                if (enabled == null || enabled.equals("1")) return "AudioPCI ES1370";
            }
            catch (ParameterNotFoundException e1) {

            }        		
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return "NONE";
    }
	
	//ethernet network card
    public  String getNetworkCard() {
        // ne2k is reported before e1000. An enabled ne2k is PCI only when an enabled pci entry
        // (enabled not "0") lists ne2k in slot1 to slot5; otherwise it is ISA. The result is
        // "NONE" when neither card is enabled, never null.
        PropertyFile pciSlot = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                if (key == null || !key.equals("pci")) return false;
                final String enabled = getValue(line, "enabled");
                if ("0".equals(enabled)) return false;
                return findPciSlot(line, "ne2k") != null;
            }   
        };
        try {
            try {
                final String enabled = this.config.getParameter("ne2k", "enabled");
                if (enabled == null || enabled.equals("1")) {
                    //need to determine PCI/ISA
                    if (pciSlot.hasTransformedLine()) return "NE2000 PCI";
                    return "NE2000 ISA";
                }
            }
			
            catch (ParameterNotFoundException e1) {

            }        		
            try {
                final String enabled = this.config.getParameter("e1000", "enabled");
                if (enabled == null || enabled.equals("1")) {
                    return "E1000 (PCI)";
                }
            }
            catch (ParameterNotFoundException e1) {

				}        		
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }		
        return "NONE";
    }
	
	
    /**
     * Uses the same label-to-entry mapping as setEthernetMode. The result is true only when ethmod
     * is exactly slirp, so a missing value gives false.
     */
    public  boolean isSlirpNetwork(final String networkCard) {
        try {
            String networkName = null;
            if (networkCard.equals("NE2000 ISA") || networkCard.equals("NE2000 PCI")) {
                networkName = "ne2k";
            } 
            else if (networkCard.equals("E1000 (PCI)")) {
                networkName = "e1000";
            }
            else {
                return false;
            }
            return "slirp".equals(this.config.getParameter(networkName, "ethmod"));
        } 
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;
    }
	
	
	
   
    /**
     * null or "0" removes serial_delay. Any other value goes through formatCpuIps, so "250" stays
     * "250" and "2000" becomes "2K". A non-number throws NumberFormatException, which is logged.
     */
    public  void setKeyboardSerialDelay(final String newValue) {
        try {
            if (newValue == null || newValue.equals("0")) {
                config.removeParameter("keyboard", "serial_delay");
            }
            else {
                final int value = Integer.parseInt(newValue);
                config.setParameter("keyboard", "serial_delay", formatCpuIps(value), null);
            }
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
    /**
     * Same handling as setKeyboardSerialDelay, applied to paste_delay.
     */
    public  void setKeyboardPasteDelay(final String newValue) {
        try {
            if (newValue == null || newValue.equals("0")) {
                config.removeParameter("keyboard", "paste_delay");
            }
            else {
                final int value = Integer.parseInt(newValue);
                config.setParameter("keyboard", "paste_delay", formatCpuIps(value), null);
            }
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
	
    /**
     * dmadyn is written as 1 or removed; it is never set to 0.
     */
    public  void setSb16DmaDyn(final boolean dmadyn) {
        try {
            if (dmadyn) {
                config.setParameter("sb16", "dmadyn", "1", null);
            }
            else {
                config.removeParameter("sb16", "dmadyn");
            }
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    /**
     * newValue is written raw, without quoting or conversion.
     */
    public  void setSb16DmaTimer(final String newValue) {
        try {          
            config.setParameter("sb16", "dmatimer", newValue, null);            
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }

    //是否使用了扩展的pcivga
    public  boolean needsPciVga(final String vga) {

        // Voodoo Banshee counts in every case. Cirrus checks for a cirrus slot, and every other
        // label, including VGA Simple and VESA VBE, checks for pcivga. vga must not be null, since
        // equals runs before the try.
        if (vga.equals("Voodoo Banshee")) return true;
        try {
            String devid = vga.equals("Cirrus") ? "cirrus" : "pcivga";
            // findPciSlot with a null device reads the pci entry from the file itself.
            return this.config.findPciSlot(null, devid) != null;
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
    
	
    /**
     * Rewrites the pci slot list for a VGA choice. Enabling Cirrus frees any pcivga slot and
     * places cirrus. Enabling Voodoo Banshee frees both cirrus and pcivga and places nothing. Any
     * other label frees cirrus and places pcivga. Disabling frees both.
     */
    public  void applyPciVga(final String vga, final boolean doEnable) {
        PropertyFile vgaConfig = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("pci"));
            }
            @Override
            public String transformLine(final String val) {
                String line = val;
                // These defaults name the two ids to free; each branch below narrows them to the
                // ones that clash with its choice.
                String secondRemoveId = "pcivga";
                String removeId = "cirrus";
                if (doEnable) {
                    //device to put into a pci slot
                    String addId;
                    if (vga.equals("Cirrus")) {
                        addId = "cirrus";
                        removeId = "pcivga";
                        secondRemoveId = null;
                    }
                    else if (vga.equals("Voodoo Banshee")) {
                        addId = null;
                    }
                    else {
                        addId = "pcivga";
                        secondRemoveId = null;
                    }
                    String existingSlot = findPciSlot(line, removeId);
                    if (existingSlot != null) {
                        line = removeParamFromValue(line, existingSlot);
                    }
                    if (secondRemoveId != null) {
                        existingSlot = findPciSlot(line, secondRemoveId);
                        if (existingSlot != null) {
                            line = removeParamFromValue(line, existingSlot);
                        }
                    }
                    if (addId != null) {
                        existingSlot = findPciSlot(line, addId);
                        // A device already in a slot keeps that slot, so repeated calls do not
                        // list it twice; otherwise it takes the first empty slot from
                        // findFreeSlot.
                        line = putValue(line, existingSlot == null ? findFreeSlot(line) : existingSlot, addId, null);
                    }
                }
                else {
                    String existingSlot = findPciSlot(line, "cirrus");
                    if (existingSlot != null) {
                        line = removeParamFromValue(line, existingSlot);
                    }
                    existingSlot = findPciSlot(line, "pcivga");
                    if (existingSlot != null) {
                        line = removeParamFromValue(line, existingSlot);
                    }
                }
                return line;
            }
        };  
        try {
            vgaConfig.applyTransforms();            
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
    }
	
    /**
     * Needs both plugin_ctrl voodoo=1 and voodoo enabled=1. setVideoAdapter's Banshee path removes
     * the plugin_ctrl flag, so that setup reads false here.
     */
    public  boolean isVoodooEnabled() {
        try {
            final String v1 = this.config.getParameter("plugin_ctrl", "voodoo");
            final String v2 = this.config.getParameter("voodoo", "enabled");
            return "1".equals(v1) && "1".equals(v2);
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;
    }
	
    /**
     * Enabling sets the plugin flag and inserts a voodoo1 entry after pci. Disabling removes the
     * flag, the voodoo entry and the voodoo pci slot.
     */
    public  void setVoodooEnabled(final boolean isVoodoo) {
        try {
            if (isVoodoo) {
                this.config.setParameter("plugin_ctrl", "voodoo", "1", null);
                this.config.insertEntryAfter("voodoo", "enabled=1,model=voodoo1", "pci");
            }
            else {
                this.config.removeParameter("plugin_ctrl", "voodoo");
                this.config.removeKey("voodoo");
                // A null device makes assignPciSlot read the pci entry itself and write it back
                // after freeing the slot.
                this.config.assignPciSlot(null, "voodoo");
            }
        } 
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
    public  void setVoodooOption(final String optionName, final String newValue) {
        try {
            this.config.setParameter("voodoo", optionName, newValue, null);
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
    /**
     * defValue is returned when the parameter has no value; a missing voodoo entry gives null
     * instead.
     */
    public  String getVoodooOption(final String optionName, final String defValue) {
        try {
            final String value = this.config.getParameter("voodoo", optionName);
            return (value == null) ? defValue : value;
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;
    }
	
    /**
     * Edits the entries first, then plugin_ctrl, then the pci slots. Both NE2000 labels keep ne2k
     * and drop e1000; E1000 does the reverse; NONE drops both. The pci transform places ne2k in a
     * slot only for NE2000 PCI and frees the ne2k slot otherwise, and NONE also frees the e1000
     * slot.
     */
    public  void setNetworkCard(final String newValue) {
        PropertyFile pluginCtrl = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("plugin_ctrl"));
            }
            @Override
            public String transformLine(final String val) {
                String line = val;
                if (newValue.equals("NE2000 ISA") || newValue.equals("NE2000 PCI")) {
                    line = removeParamFromValue(putValue(line, "ne2k", "1", null), "e1000");
                }
                else {
                    line = newValue.equals("E1000 (PCI)") ? putValue(line, "e1000", "1", null) : removeParamFromValue(line, "e1000");
                    line = removeParamFromValue(line, "ne2k");
                }
                return line;
            }
        };  
        PropertyFile pciSlots = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("pci"));
            }
            @Override
            public String transformLine(final String val) {
                String line = val;
                if (newValue.equals("NE2000 PCI")) {
                    String freeSlot = findPciSlot(line, "ne2k");
                    if (freeSlot == null) {
                        freeSlot = findFreeSlot(line);
                    }
                    // ne2k reuses its current slot if it has one; otherwise it takes the first
                    // free one from findFreeSlot.
                    line = putValue(line, freeSlot, "ne2k", null);
                }
                else {
                    String freeSlot = findPciSlot(line, "ne2k");
                    if (freeSlot != null) {
                        line = removeParamFromValue(line, freeSlot);
                    }
                    if (newValue.equals("NONE")) {
                        freeSlot = findPciSlot(line, "e1000");
                        if (freeSlot != null) {
                            line = removeParamFromValue(line, freeSlot);
                        }
                    }
                }
                return line;
            }
        };  
        
        try {
            if (newValue.equals("NE2000 ISA") || newValue.equals("NE2000 PCI")) {
                if (this.config.readRawValue("ne2k") == null) {
                    // The default settings, ending in ethmod=vnet, apply only when the entry is
                    // new. An existing ne2k keeps its settings and only gets enabled=1, with mac
                    // passed as setParameter's last argument.
                    this.config.insertEntryAfter("ne2k", "enabled=1,ioaddr=0x320,irq=3,mac=b0:c4:28:00:00:00,ethmod=vnet", "pci");
                }
                else {
                    this.config.setParameter("ne2k", "enabled", "1", "mac");
                }
                this.config.removeKey("e1000");
            }
            else {
                if (newValue.equals("E1000 (PCI)")) {
                    if (this.config.readRawValue("e1000") == null) {
                        this.config.insertEntryAfter("e1000", "enabled=1,mac=b0:c5:28:00:00:00,ethmod=vnet", "pci");
                    }
                    else {
                        // As with ne2k, an existing e1000 keeps its settings and only gets
                        // enabled=1.
                        this.config.setParameter("e1000", "enabled", "1", "mac");
                    }
                }
                else {
                    this.config.removeKey("e1000");
                }
                this.config.removeKey("ne2k");
            }
            pluginCtrl.applyTransforms();
            pciSlots.applyTransforms();
        } 
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
    public  void setMemory(final String newValue) {
        PropertyFile memory = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("memory"));
            }
            @Override
            public String transformLine(final String value) {
                // guest and host are both set to newValue on the memory line; getMemoryGuest reads
                // guest back.
                return this.replaceParameter(this.replaceParameter(value, "guest", newValue), "host", newValue);
            }
        };  
        try {
            memory.applyTransforms();
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    public  boolean isVgaRealtime() {
        try {
            // Only an explicit "0" reads as off, and a missing vga entry reads false.
            return !"0".equals(this.config.getParameter("vga", "realtime"));
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return false;
    }
	
    public  void setVgaRealtime(final boolean newValue) {
        try {
            this.config.setParameter("vga", "realtime", newValue ? "1" : "0", null);
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
	
    public  boolean hasIpsDisplay() {
        try {
            // False when display_library is missing or its raw value contains hideIPS. An
            // exception while reading gives true.
            final String libdisplay = this.config.readRawValue("display_library");
            return !(libdisplay == null || libdisplay.contains("hideIPS"));
        } 
                
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return true;
    }
    
    
    public  void setVgaUpdateFreq(final String newValue) {
        try {          
            // newValue is written raw, without quoting or conversion.
            config.setParameter("vga", "update_freq", newValue, null);          
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    /**
     * Clears bios and fills it with the built-in VGA or system BIOS table, adding SEABIOS only
     * while PCI is enabled. It then returns the key whose path equals the configured vgaromimage
     * or romimage file. An unknown file is added as a custom entry and returned. With no
     * configured file, no custom entry is added and null is returned. Callers pass a LinkedHashMap
     * to keep this order.
     */
    public  String loadBiosOptions(final Map<String, String> bios, final boolean isVga) {
        bios.clear();
        if (isVga) {
            bios.put("SVGA CIRRUS", "$BXSHARE/bios/VGABIOS-lgpl-latest-cirrus");
            bios.put("SVGA VESA VBE", "$BXSHARE/bios/VGABIOS-lgpl-latest");
            bios.put("VGA", "$BXSHARE/bios/VGABIOS-elpin-2.40");
			
        }
        else {
            bios.put("BOCHS LATEST", "$BXSHARE/bios/BIOS-bochs-latest");
            bios.put("BOCHS LEGACY", "$BXSHARE/bios/BIOS-bochs-legacy");
            if (this.isPciEnabled()) {
                bios.put("SEABIOS 1.7.5", "$BXSHARE/bios/bios.bin-1.7.5");
            }
        }
        String currentFile = null;
        try {
            currentFile = isVga ? this.config.getParameter("vgaromimage", "file") : this.config.getParameter("romimage", "file");
        }
        catch (ParameterNotFoundException e1) {
            
        }
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        String selected = null;
        if (currentFile != null) {
            for (final String key : bios.keySet()) {
                // The match is exact, so a quoted or differently slashed path to a built-in BIOS
                // falls through to the custom branch.
                if (bios.get(key).equals(currentFile)) {
                    selected = key;
                    break;
                }
            }
            if (selected == null) {
                //the configured file is not a known bios, add it as a custom entry
                final String path = currentFile.replace("\\", "/");
                // Example: "C:\\bios\\my.bin" becomes "C:/bios/my.bin" with key "自定义 (my.bin)"; a
                // path with no slash keeps its whole name.
                final String fileName = path.substring(path.lastIndexOf("/") + 1);
                selected = "自定义 (" + fileName + ")";
                bios.put(selected, path);
                return selected;
            }
            // A known file also gets a custom placeholder entry with an empty path, after the
            // built-in ones.
            bios.put("自定义 (...)", "");
        }
        return selected;
    }
	
	
	
    public  void setVgaRomImage(final String fullPath) {
        try {          
            // Stored unquoted, as setRomImage does.
            config.setParameter("vgaromimage", "file", fullPath, null);            
        }
        catch (ParameterNotFoundException e1) {

        }        		
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    /**
     * Sets the vga extension for the label first, then the VGA ROM, then the pci slots through
     * applyPciVga, and last the voodoo entry. Cirrus and VESA VBE pick their table entry; Voodoo
     * Banshee only shows a notice; VGA Simple keeps the current ROM.
     */
    public  void setVideoAdapter(final String newValue, final boolean doEnable) {
        PropertyFile vgaConfig = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String line) {
                final String key = parseKey(line);
                return (key != null && key.equals("vga"));
            }
            @Override
            public String transformLine(final String val) {
                String line = val;
                // The four checks set different values; an unknown label leaves the line
                // unchanged.
                if (newValue.equals("VGA Simple")) {
                    line = replaceParameter(line, "extension", "none");
                }
                if (newValue.equals("Cirrus")) {
                    line = replaceParameter(line, "extension", "cirrus");
                }
                if (newValue.equals("VESA VBE")) {
                    line = replaceParameter(line, "extension", "vbe");
                }
                if (newValue.equals("Voodoo Banshee")) {
                    line = replaceParameter(line, "extension", "voodoo");
                }
                return line;
            }
        };  
        try {
            vgaConfig.applyTransforms(); 
			String newRom = null;   
			Map<String, String> bios = new LinkedHashMap<>();
            this.loadBiosOptions(bios, true);
            if (newValue.equals("Cirrus")) {
                newRom = bios.get("SVGA CIRRUS");
                this.setVgaRomImage(newRom);
            }
            else if (newValue.equals("VESA VBE")) {
                newRom = bios.get("SVGA VESA VBE");
                this.setVgaRomImage(newRom);
            }
            else if (newValue.equals("Voodoo Banshee")) {
                GuiMessages.messages.showMessage("Voodoo Banshee BIOS 必须在配置里设置", true, Color.YELLOW, Color.BLACK);
            }
           
			this.applyPciVga(newValue, doEnable);
			
            // Banshee inserts a banshee-model voodoo entry and clears the plugin flag. Every other
            // label switches Voodoo off, which also frees its pci slot.
            if (newValue.equals("Voodoo Banshee")) {
                this.config.insertEntryAfter("voodoo", "enabled=1,model=banshee", "pci");
                this.config.removeParameter("plugin_ctrl", "voodoo");
            }
            else {
                this.setVoodooEnabled(false);
            }
        } 
        catch (Exception e2) {
            logError(e2.getMessage());
        }
    }
    
	
    //formats a value with an M or K suffix where it divides evenly
    public  String formatCpuIps(final int newValue) {        
        // Examples: 3000000 gives "3M", 2000 gives "2K", and 2500 gives "2500". Zero divides
        // evenly and gives "0M", but the keyboard delay setters remove the key for "0" before
        // calling here.
        if (newValue % 1000000 == 0) {
            return newValue / 1000000 + "M";
        }
        if (newValue % 1000 == 0) {
            return newValue / 1000 + "K";
        }
        return "" + newValue;
    }
    
    /**
     * Unquotes first so an already quoted value is not quoted twice: "a" and "\"a\"" both give
     * "\"a\"". Null and empty pass through, so a null path stays null and the null checks in the
     * transforms still skip it.
     */
    public  String quoteValue(final String value) {
        if (value == null || value.length() == 0) return value;
        return ArgBuilder.of("\"").append(unquote(value)).append("\"").toString();
    }
    
    public  void logError(final String error) {
        // Passes null as the logger's second argument. A null message from getMessage is passed on
        // as it is.
        this.bochs.getLogger().log(error, null);
    }
    
  
    
    /**
     * The inverse of keyToCpuModel over the same ten names; an unknown name gives null.
     */
    public  String cpuModelToKey(String model) {
        if (model == null) return null;
        if (model.equals("Pentium")) return "pentium";
        if (model.equals("Pentium MMX")) return "pentium_mmx";
        if (model.equals("Pentium II")) return "p2_klamath";
        if (model.equals("Pentium III")) return "p3_katmai";
        if (model.equals("Pentium IV")) return "p4_willamette";
        if (model.equals("Celeron D336")) return "p4_prescott_celeron_336";
        if (model.equals("Core Duo T2400")) return "core_duo_t2400_yonah";       
        if (model.equals("Atom N270")) return "atom_n270";
        if (model.equals("Core Duo T9600")) return "core2_penryn_t9600";   
        if (model.equals("Core I5 520M")) return "corei5_arrandale_m520";
        return null;
    }
    
    public  String getCpuModel() {
        try {
            // Translates the stored key back to a display name. An unknown key or a missing
            // parameter gives null.
            return keyToCpuModel(config.getParameter("cpu", "model"));
        }
        catch (ParameterNotFoundException e1) {

        }
        catch (Exception e2) {
            logError(e2.getMessage());
        }
        return null;
    }
    
    public  String keyToCpuModel(final String key) {
        if (key == null) return null;
        if (key.equals("pentium")) return "Pentium";
        if (key.equals("pentium_mmx")) return "Pentium MMX";
        if (key.equals("p2_klamath")) return "Pentium II";
        if (key.equals("p3_katmai")) return "Pentium III";
        if (key.equals("p4_willamette")) return "Pentium IV";
        if (key.equals("p4_prescott_celeron_336")) return "Celeron D336";
        if (key.equals("core_duo_t2400_yonah")) return "Core Duo T2400";
        if (key.equals("atom_n270")) return "Atom N270";
        if (key.equals("core2_penryn_t9600")) return "Core Duo T9600";
        if (key.equals("corei5_arrandale_m520")) return "Core I5 520M";
        return null;
    }

    
   
    /**
     * Counts any active ata line of type cdrom, inserted or ejected. Commented #ata lines are not
     * checked.
     */
    public  boolean hasCdrom() {
        PropertyFile ata = new PciSlotConfig() {
            @Override
            public boolean shouldTransform(final String str) {
                final String line = str.trim();
                if (line.startsWith("ata")) {        
                    return "cdrom".equals(getValue(line, "type"));
                }
                return false;
            }            
        };
        try {
            return ata.hasTransformedLine();
        }
        catch (Exception e) {
            logError(e.getMessage());
        }
        return false;
    }
    
    
    /**
     * Inner rather than static, so each instance reaches its BochsConfig's configPath and
     * logError. Classes outside BochsConfig build it with bochsConfig.super(). It adds lookups
     * over the slot1 to slot5 values of the pci entry.
     */
    public class PciSlotConfig extends PropertyFile
    {
        public PciSlotConfig() {
            super(new File(BochsConfig.this.configPath), ":");
        }
        
		
        /**
         * Returns the first of slot1 to slot5 whose value equals search. For a pci value with
         * slot1=pcivga and slot2=ne2k, searching ne2k returns "slot2". device is a raw pci value
         * to search; null reads the pci entry from the file, and a missing entry gives null.
         */
        public String findPciSlot(final String device, final String search) {
            try {
                String value = device;
                if (value == null) {
                    if ((value = this.readRawValue("pci")) == null) {
                        return null;
                    }
                }
                for (int i = 1; i <= 5; ++i) {
                    final String key = "slot" + i;
                    final String slot = this.getValue(value, key);
                    if (slot != null && slot.equals(search)) {
                        return key;
                    }
                }
                //if search is not found
                return null;
            } 
			
            catch (IOException e) {
                BochsConfig.this.logError(e.getMessage());
                return null;
            }
        }
	
        //frees the slot holding id; writes the pci entry back when device is null
        public void assignPciSlot(final String device, final String id) {
            // Does nothing when the pci entry is missing or no slot holds id.
            try {
                boolean writePci = false;
                String value = device;
                if (value == null) {
                    writePci = true;
                    if ((value = this.readRawValue("pci")) == null) {
                        return;
                    }
                }
                final String slot = this.findPciSlot(value, id);
                if (slot == null) {
                    return;
                }
                // The slot key is removed from the value as a whole, so its slot number becomes
                // free for findFreeSlot.
                value = this.removeParamFromValue(value, slot);
                if (writePci) {
                    this.setValue("pci", value);
                }
            } 
            catch (IOException e) {
                BochsConfig.this.logError(e.getMessage());
            }
        }
        
        /**
         * Returns the lowest-numbered slot with no value, e.g. "slot3" when slot1 and slot2 are
         * taken. Returns null when all five slots are used or the pci entry is missing.
         */
        public String findFreeSlot(final String device) {
            try {
                String value = device;
                if (value == null) {
                    if ((value = this.readRawValue("pci")) == null) {
                        return null;
                    }
                }
                for (int i = 1; i <= 5; ++i) {
                    final String key = "slot" + i;
                    final String slot = this.getValue(value, key);
                    if (slot == null) {
                        return key;
                    }
                }
                return null;
            } 
            catch (IOException e) {
                BochsConfig.this.logError(e.getMessage());
                return null;
            }
        }
    }

}
