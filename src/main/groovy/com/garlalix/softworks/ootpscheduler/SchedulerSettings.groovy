/*
 * Reads settings from a map of sections to names, converting string values to Integer, Double or
 * Boolean. required stops the program when a value is missing, while optional falls back to the
 * given default and reports it.
 */
package com.garlalix.softworks.ootpscheduler

public class SchedulerSettings {
	static required(Map<String,Map<String,Object>> settings, String section, String name) {
		// automagically returns values as boolean if the string has the name "true" or "false" (case insensitive)
		if (settings.containsKey(section) && settings[section].containsKey(name)) {
			return typedReturn(settings[section][name])
		}
		else {
			// Waits for enter at the console, then ends the process with status 0.
			System.console().readLine "Missing setting "+name+" in section "+section+"! Press enter to quit. "
			System.exit(0)
		}
	}

	static optional(Map<String,Map<String,Object>> settings, String section, String name, def defaultValue) {
		// automagically returns values as boolean if the string has the name "true" or "false" (case insensitive)
		if (settings.containsKey(section) && settings[section].containsKey(name)) {
			return typedReturn(settings[section][name])
		}
		else {
			println "Defaulting setting "+name+" in section "+section+" to "+defaultValue+"."
			return defaultValue
		}
	}

	private static typedReturn(def property) {
		if (!(property instanceof String)) {
			return property
		}

		def typedreturnValue = property

		try {
			typedreturnValue = Integer.parseInt(property)
		}
		catch(Exception e) {}

		// This runs after the integer parse and overwrites its result, so a numeric string such as
		// "5" ends up as the Double 5.0.
		try {
			typedreturnValue = Double.parseDouble(property)
		}
		catch(Exception e) {}

		if (property.toLowerCase() == "true" || property.toLowerCase() == "false") {
			typedreturnValue = Boolean.parseBoolean(property)
		}

		return typedreturnValue
	}
}
