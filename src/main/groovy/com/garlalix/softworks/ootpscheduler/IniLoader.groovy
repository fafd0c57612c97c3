/*
 * Parses an INI-style text file into a map keyed by category name, where each category holds a map
 * from setting key to a string, a list of strings or a map of strings. load reads the file line by
 * line and tracks the current category from the last bracketed header, so settings that appear
 * before any header go under "uncategorized".
 */
package com.garlalix.softworks.ootpscheduler

class IniLoader {
	
	// Lines starting with ; are comments, [Name] starts a category.
	// Values prefixed with "List:" are read as pipe-separated lists,
	// values prefixed with "Map:" as pipe-separated key:value pairs.

	File iniFile
	IniLoader(File file)
	{
		iniFile = file
	}
	
	Map load()
	{
		BufferedReader iniReader = new BufferedReader(new FileReader(iniFile))
		
		Map fileData = [:]
		
		String line = null
		String category = "uncategorized"
		
		while((line = iniReader.readLine()) != null)
		{
			line = line.trim()
			
			if(line.startsWith(";")){ continue }
			
			if(line.startsWith("[")) 
			{
				category = line.replace("[", "").replace("]", "")
				continue
			} 
			
			// Lines without "=", including blank ones, are skipped without ending the current
			// category.
			if(line.contains("="))
			{
				if(!fileData.containsKey(category))
				{
					fileData[category] = [:]
				}
				
				String key = line.split("=")[0].trim()
				// Only the first "=" splits, so a value may itself hold "=". With a limit the split
				// keeps an empty second part, so "retries=" gives the empty string.
				String value = line.split("=", 2)[1].trim()
				
				if(value.startsWith("List:"))
				{
					value = value.replace("List:", "")
					
					String[] values = value.split("\\|")
					List trimmedValues = []
					for(String listValue : values) { trimmedValues += listValue.trim() }
					
					// Merging with += replaces any earlier entry under the same key, so the last
					// occurrence within a category wins.
					fileData[category] += [(key) : trimmedValues]
				}
				else if (value.startsWith("Map:"))
				{
					value = value.replace("Map:", "")
					String[] pairs = value.split("\\|")
					Map valuesMap = [:]
					pairs.each { def entry ->
						String[] keyValue = entry.split(":")
						valuesMap += [(keyValue[0].trim()) : keyValue[1].trim()]
					}
					
					fileData[category] += [(key) : valuesMap]
				}
				else
				{
					fileData[category] += [(key) : value]
				}
			}
		}
		
		iniReader.close()
		return fileData
	}
	
}
