/*
 * Reads and rewrites a line-based file in which each line holds a key, keySeparator and a value,
 * and each value is a list of entries split by entrySeparator, each either name=value or a bare
 * name. The string helpers edit one such value in memory. The file methods read the whole file
 * line by line, skip blank lines, rebuild the text with those helpers and write it back in one go.
 * Text from commentPrefix on is cut off before parsing, and keys and names compare
 * case-insensitively while ignoreCase is set. shouldTransform and transformLine are hooks for
 * subclasses.
 */
package app.dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyFile {
	public File file;
	/**
	 * Splits an entry's name from its value; findValueEnd steps past it as one character.
	 */
	public String pairSeparator = "=";
	/**
	 * Splits entries inside one value; removeParamFromValue compares it one character at a time.
	 */
	public String entrySeparator = ",";
	/**
	 * Splits each line's key from its value; readRawValue takes it to be one character long.
	 */
	public String keySeparator;
	
	/**
	 * Everything from its first occurrence on is ignored, even inside quotes.
	 */
	public String commentPrefix = "#";
	public boolean commentsEnabled = true;
	
	/**
	 * Covers line keys and entry names: findParameter and parseParameters lower-case them, the
	 * file methods use equalsIgnoreCase.
	 */
	public boolean ignoreCase = true;
	
	public PropertyFile(File file, String keySeparator) {
		this.file = file;
		this.keySeparator = keySeparator;
	}
	
	// Returns the index of the entry separator that ends the value following fromIndex, or -1
	public int findValueEnd(String text, int fromIndex) {
		text = stripComment(text);
		
		int startIndex = text.indexOf(pairSeparator, fromIndex);
		if (startIndex == -1) {
			return -1;
		}
		// Steps over the pair separator itself, so it must be one character.
		startIndex++;
		
		// Skip whitespace
		while (startIndex < text.length() && text.charAt(startIndex) == ' ') {
			startIndex++;
		}
		
		if (startIndex == text.length()) {
			return -1;
		}
		
		// Skip quote
		if (text.charAt(startIndex) == '\"') {
			startIndex++;
			// A quoted value may hold entry separators: for a="x,y",b=2 the scan stops at the
			// closing quote at 6 and the result is 7, not 4. An unclosed quote returns -1, so the
			// value runs to the end.
			while (startIndex < text.length() && text.charAt(startIndex) != '\"') {
				startIndex++;
			}
			
			if (startIndex == text.length()) {
				return -1;
			}
		}
		
		return text.indexOf(entrySeparator, startIndex);
	}
	
	// Returns the index where the parameter's name starts an entry, or -1. The command may still
	// begin with its key. The same text inside another entry's name or value does not count.
	public int findParameter(String command, String parameter) {
		if (ignoreCase) {
			command = command.toLowerCase();
			parameter = parameter.toLowerCase();
		}
		
		// Tries each occurrence in turn. For "ab=1,b=2" and "b", index 1 fails because "a"
		// precedes it; index 5 matches because "ab=1," ends with the entry separator and "=2"
		// follows.
		for (int index = command.indexOf(parameter); index != -1; index = command.indexOf(parameter, index + 1)) {
			// Trimming lets spaces around separators still count as a boundary.
			String before = command.substring(0, index).trim();
			String after = command.substring(index + parameter.length()).trim();
			
			if ((before.length() == 0 || before.endsWith(entrySeparator) || before.endsWith(keySeparator))
					&& (after.length() == 0 || after.startsWith(pairSeparator) || after.startsWith(entrySeparator))) {
				return index;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the text after the entry's first pairSeparator, null when the name is absent, or ""
	 * for "b=". For "a=1,b=2" and "b" the entry slice is "b=2", so the result is "2".
	 */
	public String getValue(String command, String parameter) {
		command = stripComment(command);
		
		int index = findParameter(command, parameter);
		
		if (index == -1) {
			return null;
		}
		
		String value;
		
		int endIndex = findValueEnd(command, index);
		
		value = command.substring(index, endIndex == -1 ? command.length() : endIndex).trim();
		int index2 = value.indexOf(pairSeparator) + 1;
		
		if (index2 >= value.length()) {
			value = "";
		} else {
			value = value.substring(index2);
		}
		
		return value;
	}
	
	/**
	 * An existing parameter is replaced in place. Without an anchor, the entry is appended after
	 * an entrySeparator, even when the command is empty. With an anchor, the entry goes just
	 * before the anchor's entry.
	 */
	public String putValue(String command, String parameter, String value, String anchor) {
		// The returned command never keeps its comment, even when nothing else changes.
		command = stripComment(command);
		
		// A null value is written as an empty "name=" entry.
		if (value == null) {
			value = "";
		}
		
		// If the parameter is already there, we have to replace it
		if (getValue(command, parameter) != null) {
			return replaceParameter(command, parameter, value);
		}
		
		StringBuilder newCommand;
		
		// Just append the entry to the end of the command
		if (anchor == null || anchor.length() == 0) {
			newCommand = new StringBuilder(command);
			newCommand.append(entrySeparator).append(parameter).append(pairSeparator).append(value);
		} else {
			// With "a=1,c=3", parameter b, value 2 and anchor c, index is 4 and the result is
			// "a=1,b=2,c=3".
			int index = findParameter(command, anchor);
			
			// Insert new entry before anchor
			if (index != -1) {
				String part1 = command.substring(0, index);
				String part2 = command.substring(index);
				
				newCommand = new StringBuilder();
				newCommand.append(part1).append(parameter).append(pairSeparator).append(value).append(entrySeparator).append(part2);
			} else { // Anchor cannot be found, just return the unmodified command
				return command;
			}
		}
		
		return newCommand.toString();
	}
	
	/**
	 * An existing key is overwritten by setValue and nothing more happens; otherwise the new line
	 * follows the first line whose key equals afterKey, or goes at the end when afterKey is empty
	 * or not found.
	 */
	public void insertEntryAfter(String key, String value, String afterKey) throws IOException {
		if (setValue(key, value)) {
			return;
		}
		
		boolean insertAfter = afterKey != null && afterKey.length() != 0;
		
		BufferedReader in = null;
		FileWriter out = null;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			String data = "";
			boolean replaced = false;
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				// Lines are trimmed as they are copied, so the rewrite drops indentation as well
				// as blank lines.
				line = line.trim();
				data += line + "\n";
				
				// Insert the new pair after the line whose key matches afterKey
				if (insertAfter && !replaced) {
					int separatorIndex = line.indexOf(keySeparator);
					
					if (separatorIndex != -1) {
						String parsedKey = line.substring(0, separatorIndex);
						
						if (parsedKey.length() != 0) {
							boolean found;
							
							if (ignoreCase) {
								found = parsedKey.equalsIgnoreCase(afterKey);
							} else {
								found = parsedKey.equals(afterKey);
							}
							
							if (found) {
								// Because of the replaced flag, only the first line with a
								// matching key gets the new line after it.
								data += key + keySeparator + value + "\n";
								replaced = true;
							}
						}
					}
				}
			}
			
			if (!replaced) {
				data += key + keySeparator + value + "\n";
			}
			
			// The writer opens only after the whole file has been read, so a failure while reading
			// leaves the file unchanged.
			out = new FileWriter(this.file);
			out.write(data);
			out.close();
		} finally {
			// Errors from closing again are ignored.
			try {
				if (in != null) {
					in.close();
				}
				
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
	}
	
	@SuppressWarnings("serial")
	public class ParameterNotFoundException extends Exception {
		public ParameterNotFoundException() {
			super("Parameter not found");
		}
	}
	
	/**
	 * Edits the value of every line whose key matches: a null map value removes that name, any
	 * other is set in place or appended. The rebuilt line uses the caller's key spelling. Throws
	 * ParameterNotFoundException without writing when no line has the key.
	 */
	public void updateEntries(String key, Map<String, String> parameters) throws ParameterNotFoundException, IOException {
		BufferedReader in = null;
		FileWriter out = null;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			String data = "";
			boolean updated = false;
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				// Lines without a usable separator give null here and are copied untouched.
				String parsedKey = parseKey(line);
				String parsedValue = parseValue(line);
				
				if (parsedKey != null && parsedValue != null) {
					boolean found;
					
					if (ignoreCase) {
						found = parsedKey.equalsIgnoreCase(key);
					} else {
						found = parsedKey.equals(key);
					}
					
					if (found) {
						updated = true;
						
						for (String parameter : parameters.keySet()) {
							String newValue = parameters.get(parameter);
							
							if (newValue == null) {
								parsedValue = removeParamFromValue(parsedValue, parameter);
							} else {
								parsedValue = putValue(parsedValue, parameter, newValue, null);
							}
						}
						
						line = key + keySeparator + parsedValue;
					}
				}
				
				if (line != null) {
					data += line + "\n";
				}
			}
			
			if (!updated) {
				throw new ParameterNotFoundException();
			}
			
			out = new FileWriter(this.file);
			out.write(data);
			out.close();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Passes each line the hook selects through transformLine; a null result drops the line.
	 * Returns false and leaves the file alone when no line was selected, as with the default
	 * hooks.
	 */
	public boolean applyTransforms() throws IOException {
		BufferedReader in = null;
		FileWriter out = null;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			String data = "";
			boolean transformed = false;
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				if (shouldTransform(line)) {
					line = transformLine(line);
					transformed = true;
				}
				
				if (line != null) {
					data += line + "\n";
				}
			}
			
			if (transformed) {
				out = new FileWriter(this.file);
				out.write(data);
				out.close();
			} else {
				return false;
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		
		return true;
	}
	
	/**
	 * The default selects no line, so transformLine is only reached when a subclass overrides
	 * this.
	 */
	public boolean shouldTransform(String parameter) {  return false;  }
	
	public String transformLine(String line) {  return null;  }
	
	/**
	 * Returns the text after keySeparator on the first line whose key matches, "" when nothing
	 * follows it, or null when no line does. Unlike parseKey, the key part is not trimmed, so a
	 * space before the separator prevents a match.
	 */
	public String readRawValue(String key) throws IOException {
		String value = null;
		BufferedReader in = null;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				line = line.trim();
				int separatorIndex = line.indexOf(keySeparator);
				
				if (separatorIndex != -1) {
					String parsedKey = line.substring(0, separatorIndex);
					
					if (parsedKey.length() != 0) {
						boolean found;
						
						if (ignoreCase) {
							found = parsedKey.equalsIgnoreCase(key);
						} else {
							found = parsedKey.equals(key);
						}
						
						if (found) {
							int valueIndex = separatorIndex + 1;
							
							if (valueIndex >= line.length()) {
								value = "";
							} else {
								value = line.substring(valueIndex);
							}
							
							break;
						}
					}
				}
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {}
		}
		
		return value;
	}
	
	/**
	 * Throws when the key has no line, but returns null when the line exists without the
	 * parameter.
	 */
	public String getParameter(String key, String parameter) throws ParameterNotFoundException, IOException {
		String command = readRawValue(key);
		
		if (command == null) {
			throw new ParameterNotFoundException();
		}
		
		return getValue(command, parameter);
	}
	
	/**
	 * Rewrites only the first matching entry and keeps what follows its value end. For
	 * "a=1,b=2,c=3", b and 9: index 4, end 7, giving "a=1," + "b=9" + ",c=3". An absent parameter
	 * returns the value unchanged apart from its comment.
	 */
	public String replaceParameter(String value, String parameter, String newValue) {
		value = stripComment(value);
		
		if (newValue == null) {
			newValue = "";
		}
		
		int index = findParameter(value, parameter);
		
		if (index == -1) {
			return value;
		}
		
		int end = findValueEnd(value, index);
		String part1 = value.substring(0, index);
		String part2 = end != -1 ? value.substring(end) : "";
		return part1 + parameter + pairSeparator + newValue + part2;
	}
	
	/**
	 * Works like updateEntries for one parameter, passing position to putValue as the anchor, and
	 * throws without writing when no line has the key.
	 */
	public void setParameter(String key, String parameter, String newValue, String position) throws ParameterNotFoundException, IOException {		
		BufferedReader in = null;
		FileWriter out = null;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			String data = "";
			boolean replaced = false;
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				String parsedKey = parseKey(line);
				String parsedValue = parseValue(line);
				
				if (parsedKey != null && parsedValue != null) {
					boolean found;
					
					if (ignoreCase) {
						found = parsedKey.equalsIgnoreCase(key);
					} else {
						found = parsedKey.equals(key);
					}
					
					if (found) {
						parsedValue = putValue(parsedValue, parameter, newValue, position);
						replaced = true;
						line = key + keySeparator + parsedValue;
					}
				}
				
				if (line != null) {
					data += line + "\n";
				}
			}
			
			if (!replaced) {
				throw new ParameterNotFoundException();
			}
			
			out = new FileWriter(this.file);
			out.write(data);
			out.close();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Cuts at the first commentPrefix anywhere in the text, so "a=1 #x" becomes "a=1 "; null input
	 * comes back null.
	 */
	public String stripComment(String command) {
		if (!commentsEnabled) {
			return command;
		}
		
		String prefix = commentPrefix;
		
		if (prefix == null) {
			return command;
		}
		
		if (command == null) {
			return command;
		}
		
		int index = command.indexOf(prefix);
		
		if (index == -1) {
			return command;
		}
		
		if (index == 0) {
			return "";
		}
		
		return command.substring(0, index);
	}
	
	/**
	 * Stops at the first line shouldTransform accepts and never writes the file.
	 */
	public boolean hasTransformedLine() throws IOException {
		BufferedReader in = null;
		boolean transformed = false;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				if (shouldTransform(line)) {
					transformed = true;
					break;
				}
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {}
		}
		
		return transformed;
	}
	
	/**
	 * Drops the entry together with one separator. Middle: "a=1,b=2,c=3" minus b gives "a=1," +
	 * "c=3". Last: minus c, end is -1, so the backward scan moves the cut to the comma at 7,
	 * giving "a=1,b=2". A lone entry leaves "".
	 */
	public String removeParamFromValue(String command, String parameter) {
		command = stripComment(command);
		
		int index = findParameter(command, parameter);
		
		if (index == -1) {
			return command;
		}
		
		int end = findValueEnd(command, index);
		
		if (end == -1) {
			// Remove entry separator
			for (int i = index; i >= 0; i--) {
				if (command.substring(i, i + 1).equals(entrySeparator)) {
					index = i;
					break;
				}
			}
		}
		
		String part1 = command.substring(0, index);
		String part2;
		
		if (end == -1) {
			part2 = "";
		} else {
			// end + 1 skips the separator that followed the removed value.
			part2 = command.substring(end + 1);
		}
		
		return part1 + part2;
	}
	
	/**
	 * Returns the key's entries in file order: bare names map to null, others to the text after
	 * their pairSeparator, quotes kept. Throws when the key has no line.
	 */
	public Map<String, String> parseParameters(String key) throws ParameterNotFoundException, IOException {
		String command = stripComment(readRawValue(key));
		
		if (command == null) {
			throw new ParameterNotFoundException();
		}
		
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		List<String> subCommands = new ArrayList<String>();
		
		int startIndex = 0;
		
		while (true) {
			// A name without pairSeparator ends at the next entrySeparator
			int flagEnd = command.indexOf(entrySeparator, startIndex);
			int pairIndex = command.indexOf(pairSeparator, startIndex);
			// For x,a=1,b="p,q" the pieces are x, a=1 and b="p,q": a piece ends at the first comma
			// only when that comma comes before its pairSeparator.
			int endIndex = flagEnd != -1 && (pairIndex == -1 || flagEnd < pairIndex) ? flagEnd : findValueEnd(command, startIndex);
			
			if (endIndex == -1) {
				endIndex = command.length();
			}
			
			String subCommand = command.substring(startIndex, endIndex);
			subCommands.add(subCommand);
			
			startIndex = endIndex + 1;
			
			if (startIndex >= command.length()) {
				break;
			}
		}
		
		for (String subCommand : subCommands) {
			String[] parts = subCommand.split(pairSeparator);
			String name = parts[0];
			
			if (ignoreCase) {
				name = name.toLowerCase();
			}
			
			if (parts.length == 1) {
				// A repeated name overwrites the earlier value but keeps its first position in the
				// LinkedHashMap.
				parameters.put(name.trim(), null);
			} else {
				parameters.put(name.trim(), parts[1].trim());
			}
		}
		
		return parameters;
	}
	
	/**
	 * Null when the separator is missing or starts the line; otherwise the trimmed key,
	 * lower-cased while ignoreCase is set.
	 */
	public String parseKey(String line) {
		int separatorIndex = line.indexOf(keySeparator);
		
		if (separatorIndex <= 0) {
			return null;
		}
		
		String key = line.substring(0, separatorIndex).trim();
		
		return ignoreCase ? key.toLowerCase() : key;
	}
	
	/**
	 * Removes the parameter from every line with the key and rewrites the file only if one
	 * matched; unlike updateEntries, an absent key raises no exception.
	 */
	public void removeParameter(String key, String parameter) throws IOException {
		BufferedReader in = null;
		FileWriter out = null;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			String data = "";
			boolean updated = false;
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				String parsedKey = parseKey(line);
				String parsedValue = parseValue(line);
				
				if (parsedKey != null && parsedValue != null) {
					boolean found;
					
					if (ignoreCase) {
						found = parsedKey.equalsIgnoreCase(key);
					} else {
						found = parsedKey.equals(key);
					}
					
					if (found) {
						updated = true;
						parsedValue = removeParamFromValue(parsedValue, parameter);
						line = key + keySeparator + parsedValue;
					}
				}
				
				if (line != null) {
					data += line + "\n";
				}
			}
			
			if (updated) {
				out = new FileWriter(this.file);
				out.write(data);
				out.close();
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		
		String value = readRawValue(key);
		
		if (value == null) {
			return;
		}
		
		removeParamFromValue(value, parameter);
	}
	
	/**
	 * Null only when the line has no separator; otherwise the trimmed text after it.
	 */
	public String parseValue(String line) {
		int separatorIndex = line.indexOf(keySeparator);
		
		if (separatorIndex < 0) {
			return null;
		}
		
		separatorIndex++;
		
		if (line.length() == separatorIndex) {
			return "";
		} else {
			return line.substring(separatorIndex).trim();
		}
	}
	
	/**
	 * Replaces the whole value of every matching line but never adds one, and writes only when
	 * something matched; insertEntryAfter inserts a new line when this returns false.
	 */
	public boolean setValue(String key, String value) throws IOException {
		BufferedReader in = null;
		FileWriter out = null;
		boolean replaced = false;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			String data = "";
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				line = line.trim();
				int separatorIndex = line.indexOf(keySeparator);
				
				if (separatorIndex != -1) {
					String parsedKey = line.substring(0, separatorIndex);
					
					if (parsedKey.length() != 0) {
						boolean found;
						
						if (ignoreCase) {
							found = parsedKey.equalsIgnoreCase(key);
						} else {
							found = parsedKey.equals(key);
						}
						
						if (found) {
							line = key + keySeparator + value;
							replaced = true;
						}
					}
				}
				
				data += line + "\n";
			}
			
			if (replaced) {
				out = new FileWriter(this.file);
				out.write(data);
				out.close();
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		
		return replaced;
	}
	
	/**
	 * Deletes only the first line with the key, keeping later duplicates, and writes only when one
	 * was removed.
	 */
	public boolean removeKey(String key) throws IOException {
		BufferedReader in = null;
		FileWriter out = null;
		boolean removed = false;
		
		try {
			in = new BufferedReader(new FileReader(this.file));
			
			String data = "";
			
			while (true) {
				String line = in.readLine();
				
				if (line == null) {
					break;
				}
				
				if (line.length() == 0) {
					continue;
				}
				
				line = line.trim();
				boolean dontAdd = false;
				
				if (!removed) {
					int separatorIndex = line.indexOf(keySeparator);
					
					if (separatorIndex != -1) {
						String parsedKey = line.substring(0, separatorIndex);
						
						if (parsedKey.length() != 0) {
							boolean found;
							
							if (ignoreCase) {
								found = parsedKey.equalsIgnoreCase(key);
							} else {
								found = parsedKey.equals(key);
							}
							
							if (found) {
								dontAdd = true;
								removed = true;
							}
						}
					}
				}
				
				if (!dontAdd) {
					data += line + "\n";
				}
			}
			
			if (removed) {
				out = new FileWriter(this.file);
				out.write(data);
				out.close();
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		
		return removed;
	}
}
