/*
 * Command-line entry point that loads scheduler settings from an INI file, then repeatedly builds
 * a schedule and lets the user inspect it through console commands. The settings map is read once
 * and given to a fresh Scheduler on each pass, so a regeneration starts from the same settings but
 * carries no scheduler state over. The outer loop ends only when the user chooses write, and only
 * then are the last scheduler and its schedule written out; quit, or declining at the first
 * prompt, exits without writing.
 */
package com.garlalix.softworks.ootpscheduler

import com.garlalix.softworks.ootpscheduler.elements.Schedule
import com.garlalix.softworks.ootpscheduler.structure.Team

Scheduler s = null
String settingsFile = "settings.ini"
boolean debug = false

// Any argument ending in .ini replaces the settings file, so the last one given wins, and --debug
// may appear in any position.
for(String arg : args)
{        
	if(arg.endsWith(".ini")){ settingsFile = arg }
	if(arg == "--debug")
	{
		debug = true
	}
}

// The settings file is resolved against the current working directory.
IniLoader loader = new IniLoader(new File(".", settingsFile))
Map settings = loader.load()

Schedule sch = null

while(true)
{
	s = new Scheduler()
	s.loadSettings(settings)
	
	String line = System.console().readLine("Settings loaded. Proceed (y/n)? ")
	
	if(line.toLowerCase() != "y"){ System.exit(0) }
	
	s.DEBUG = debug
	long startTime = System.currentTimeMillis()
	sch = s.schedule()
	
	// Elapsed wall-clock seconds, so 2500 ms becomes 2.5, which the rate line below divides into
	// the series count.
	double totalTime = ( System.currentTimeMillis() - startTime ) / 1000.0
	
	println("Scheduled ${sch.totalSeriesScheduled} series (${sch.totalGamesScheduled} games) in ${totalTime} seconds")
	println("${sch.totalSeriesScheduled/totalTime} series/sec")
	
	// This is set only by write, and breaking out without it returns to the outer loop to
	// regenerate.
	boolean finish = false
	
	while(true)
	{
		if(sch.success == true)
		{
			line = System.console().readLine("Enter command (matchups/days/team/grid/write/regen/quit/help): ")
	
			if(line.toLowerCase() == "write"){ finish = true; break }
			if(line.toLowerCase() == "regen"){ println("Regenerating schedule."); break }
			if(line.toLowerCase() == "quit"){ System.exit(0) }
			else if(line.toLowerCase().startsWith("matchups"))
			{
				if(line.toLowerCase().trim() == "matchups")
				{
					for( Team t : s.league.getTeams() )
					{
						t.printScheduleSummary(sch)
					}
				} 
				else
				{
					String[] parts = line.split(" ")
					if(parts.length > 1 && parts[1].replace("T", "").replace("t", "").isInteger())
					{
						// Strips any t or T, so "t12", "T12" and "12" all select team 12.
						int tId = Integer.parseInt(parts[1].replace("T", "").replace("t", ""))
						Team t = s.getTeamById(tId)
						if(t != null) { t.printScheduleSummary(sch) }
					}
				}	
			}
			else if(line.toLowerCase() == "days"){ sch.printScheduleByDay() }
			else if(line.toLowerCase().startsWith("team")){
				String[] parts = line.split(" ")
				if(parts.length > 1 && parts[1].replace("T", "").replace("t", "").isInteger())
				{
					int tId = Integer.parseInt(parts[1].replace("T", "").replace("t", ""))
					Team t = s.getTeamById(tId)
					if(t != null) { t.printSchedule(sch) }
				}
			}
			else if(line.toLowerCase().startsWith("grid")){ sch.printScheduleGrid() }
			else if(line.toLowerCase() == "help")
			{
				String help = """
matchups             print matchups for all teams.
matchups [t#|T#|#]   print matchups for the given team.
days                 print the day-by-day schedule for all teams.
team [t#|T#|#]       print the day-by-day schedule for the given team.
grid                 print a schedule grid.
write                write the schedule to a file and quit.
regen                regenerate the schedule.
quit                 quit.
help                 this screen.                    
"""
				println(help)
			}
			else{ println("Unrecognized command. Enter one of y, n, or quit.") }
		}
		else
		{
			line = System.console().readLine("Scheduling failed with ${sch.slotConflicts} resolved slot conflicts. Retry? (y/grid/quit)? ")
		
			if(line.toLowerCase() == "y"){ println("Regenerating schedule."); break }
			if(line.toLowerCase().startsWith("grid")){ sch.printScheduleGrid() }
			else if(line.toLowerCase() == "quit"){ System.exit(0) }
			else{ println("Unrecognized command. Enter one of y or quit.") }
		}
	}
	
	if(finish){ break }
}

OOTPScheduleFileWriter.writeScheduleFile(s, sch)
