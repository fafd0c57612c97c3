/*
 * Builds an XML schedule file from a finished Schedule and the scheduler's settings, and writes it
 * to the current working directory. writeScheduleFile sorts all games chronologically and encodes
 * the league options and structure into the filename. It then finds the all-star day and emits one
 * GAME element per game. The name without its autogen suffix is reused as the SCHEDULE type
 * attribute, so the name must be built before the header.
 */
package com.garlalix.softworks.ootpscheduler

import com.garlalix.softworks.ootpscheduler.elements.Day
import com.garlalix.softworks.ootpscheduler.elements.Game
import com.garlalix.softworks.ootpscheduler.elements.Schedule
import com.garlalix.softworks.ootpscheduler.elements.SeriesType
import com.garlalix.softworks.ootpscheduler.structure.Division
import com.garlalix.softworks.ootpscheduler.structure.Subleague

import java.text.SimpleDateFormat

public class OOTPScheduleFileWriter {
	static void writeScheduleFile(Scheduler settings, Schedule s) {
		// The list is sorted in place below by joining the day number and time as digits and
		// parsing one integer. For example, day 3 at time 1905 gives 31905.
		List allGames = s.getAllGames()
		String filename = ""
		// order by day number followed by game time
		allGames.sort { a,b -> (Integer.parseInt(""+a.day.number+a.time) <=> Integer.parseInt(""+b.day.number+b.time)) }

		if (settings.interleaguePlay) {
			filename += "ILY_"
		} else {
			filename += "ILN_"
		}

		if (settings.balancedSchedule) {
			filename += "BGY_"
		} else {
			filename += "BGN_"
		}

		filename += "G" + settings.totalGames + "_"


		int i = 1
		// A league of one subleague with one division is encoded by team count only, such as T12.
		// Otherwise each subleague and division is listed by position, such as
		// SL1D1T5D2T5SL2D1T5D2T5.
		if (settings.league.subleagues.size() == 1 && settings.league.subleagues[0].divisions.size() == 1) {
			filename += "T" + (settings.league.getTeams().size())
		}
		else {
			for (Subleague sl in settings.league.subleagues) {
				filename += "SL" + i
				int j = 1
				for (Division d in sl.divisions) {
					filename += "D" + j + "T" + d.teams.size()
					j++
				}
				i++
			}
		}


		filename += "_"
		String timestamp = ""
		// With output dating off, the timestamp stays empty and the name ends in autogen.lsdl.
		if (settings.useOutputDate) {
			Date d = new Date()
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss")
			timestamp = f.format(d)
		}
		filename += "C_"
		String commentlessFilename = filename
		filename += "autogen" + timestamp + ".lsdl"

		int allstarDay = -1
		// Because the games are already sorted, this takes the earliest all-star day; -1 means
		// there is none and the attribute is left out.
		for (Game g in allGames) {
			if (g.type == SeriesType.ALLSTAR) {
				allstarDay = g.day.number
				break
			}
		}

		String fileContents  = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + "\n"
		fileContents += "<SCHEDULE type=\"" + commentlessFilename + "\" inter_league=\"" + (settings.interleaguePlay ? 1:0) + "\" balanced_games=\"" + (settings.balancedSchedule ? 1:0) + "\" games_per_team=\"" + settings.totalGames + "\" "
		if (allstarDay != -1) {
			fileContents += "allstar_game_day=\"" + allstarDay + "\" "
		}
		if (settings.startDayOfWeek != -1 ) {
			fileContents += "start_day_of_week=\"" + Day.dayCodeToOotpDayCode(settings.startDayOfWeek) + "\" "
		}
		fileContents += ">\n"
		fileContents += "<GAMES>" + "\n"

		Day mostRecentDay = null
		for (Game g in allGames) {
			// A blank line separates each new day's games.
			if (g.day != mostRecentDay) {
				fileContents += "\n"
				mostRecentDay = g.day
			}

			// All-star games are written as type 4, every other game as type 0.
			if (g.type == SeriesType.ALLSTAR) {
				fileContents += "<GAME day=\"" + g.day.number + "\" time=\"" + g.time + "\" away=\"" + g.away.id + "\" home=\"" + g.home.id + "\" type=\"4\"/>" + "\n"
			}
			else {
				fileContents += "<GAME day=\"" + g.day.number + "\" time=\"" + g.time + "\" away=\"" + g.away.id + "\" home=\"" + g.home.id + "\" type=\"0\"/>" + "\n"
			}
		}

		fileContents += "</GAMES>" + "\n"
		fileContents += "</SCHEDULE>" + "\n"

		// The path is relative to the working directory, and FileWriter replaces any file of the
		// same name.
		File outputFile = new File(".", filename)
		FileWriter outputWriter = new FileWriter(outputFile)
		outputWriter.write(fileContents)
		outputWriter.close()

		println filename
	}
}
