/*
 * Builds a season from the settings. loadSettings builds the league, numbering teams from 1 in
 * structure order, and its opponent pools: one per division, one per subleague of more than one
 * division, and, with interleague play, one of every team. schedule splits a team's games into
 * divisional, subleague and interleague series, spreads the three categories' series slots evenly
 * over the season, and fills each slot from a round robin group per pool. Teams left idle in a
 * slot are paired with each other, within their subleague first, so every team plays every slot.
 */
package com.garlalix.softworks.ootpscheduler

import com.garlalix.softworks.ootpscheduler.elements.Day
import com.garlalix.softworks.ootpscheduler.elements.Game
import com.garlalix.softworks.ootpscheduler.elements.Schedule
import com.garlalix.softworks.ootpscheduler.elements.Series
import com.garlalix.softworks.ootpscheduler.elements.SeriesType
import com.garlalix.softworks.ootpscheduler.structure.Division
import com.garlalix.softworks.ootpscheduler.structure.DoubleRoundRobinGroup
import com.garlalix.softworks.ootpscheduler.structure.GroupedOpponentsRoundRobinGroup
import com.garlalix.softworks.ootpscheduler.structure.League
import com.garlalix.softworks.ootpscheduler.structure.OpponentPool
import com.garlalix.softworks.ootpscheduler.structure.RoundRobinGroup
import com.garlalix.softworks.ootpscheduler.structure.Subleague
import com.garlalix.softworks.ootpscheduler.structure.Team

import java.math.RoundingMode

public class Scheduler {
	static int INDEX_DIVISIONAL = 0
	static int INDEX_SUBLEAGUE = 1
	static int INDEX_INTERLEAGUE = 2
	static boolean DEBUG = false

	// The series type of each category, by index.
	static final List<SeriesType> TYPES = [SeriesType.DIVISIONAL, SeriesType.SUBLEAGUE, SeriesType.INTERLEAGUE]

	League league
	int totalGames
	int seriesLength
	boolean balancedSchedule
	boolean interleaguePlay
	int divisionalGames
	int interleagueGames
	boolean allStarGame
	int gameTime
	int startDayOfWeek
	boolean useOutputDate

	void loadSettings(Map settings) {
		// One entry per subleague, each the team counts of its divisions, such as "5,5,5".
		List structure = SchedulerSettings.required(settings, "League", "subleagues")
		totalGames = SchedulerSettings.required(settings, "Schedule", "totalGames")
		seriesLength = SchedulerSettings.required(settings, "Schedule", "seriesLength")
		balancedSchedule = SchedulerSettings.optional(settings, "Schedule", "balancedSchedule", false)
		interleaguePlay = SchedulerSettings.optional(settings, "Schedule", "interleaguePlay", false)
		divisionalGames = SchedulerSettings.optional(settings, "Schedule", "divisionalGames", 0)
		interleagueGames = SchedulerSettings.optional(settings, "Schedule", "interleagueGames", 0)
		allStarGame = SchedulerSettings.optional(settings, "Schedule", "allStarGame", true)
		gameTime = SchedulerSettings.optional(settings, "Schedule", "gameTime", 1905)
		startDayOfWeek = SchedulerSettings.optional(settings, "Schedule", "startDayOfWeek", -1)
		useOutputDate = SchedulerSettings.optional(settings, "Schedule", "useOutputDate", false)

		league = new League()
		int teamId = 1
		structure.eachWithIndex { String divisionSizes, int i ->
			Subleague subleague = new Subleague(league)
			subleague.id = i + 1
			for (String size in divisionSizes.split(",")) {
				Division division = new Division(subleague)
				division.id = league.divisions.size()
				Integer.parseInt(size.trim()).times { new Team(division).id = teamId++ }
			}
		}

		for (Division d in league.divisions) {
			league.divisionalPools += new OpponentPool(type: SeriesType.DIVISIONAL, teams: new ArrayList(d.teams))
		}
		for (Subleague sl in league.subleagues) {
			if (sl.divisions.size() > 1) {
				league.subleaguePools += new OpponentPool(type: SeriesType.SUBLEAGUE, teams: sl.teams)
			}
		}
		if (interleaguePlay && league.subleagues.size() > 1) {
			league.interleaguePools += new OpponentPool(type: SeriesType.INTERLEAGUE, teams: league.teams)
		}
		league.interleaguePoolCount = league.interleaguePools.size()
	}

	Team getTeamById(int id) {
		return league.teams.find { t -> t.id == id }
	}

	Schedule schedule() {
		Schedule schedule = new Schedule()

		// Series a team plays in each category, by index; the subleague games are the rest.
		int slotCount = Math.ceil(totalGames / seriesLength)
		int interleagueSeries = league.interleaguePools ? seriesCount(interleagueGames) : 0
		int divisionalSeries = seriesCount(divisionalGames)
		if (balancedSchedule) {
			BigDecimal divisionalOpponents = league.teams.sum { t -> t.division.size() - 1 }
			BigDecimal subleagueOpponents = league.teams.sum { t -> t.division.subleague.size() - 1 }
			divisionalSeries = seriesCount((totalGames - interleagueSeries * seriesLength) * divisionalOpponents / subleagueOpponents)
		}
		List<Integer> seriesByCategory = [divisionalSeries, slotCount - divisionalSeries - interleagueSeries, interleagueSeries]

		List<List<RoundRobinGroup>> groups = [[], [], []]
		for (int category = 0; category < TYPES.size(); category++) {
			RoundRobinGroup.Type type = category == INDEX_SUBLEAGUE ? RoundRobinGroup.Type.SUBLEAGUE : RoundRobinGroup.Type.INTERLEAGUE
			BigDecimal cycleTime = seriesByCategory[category]
			for (OpponentPool pool in league.poolsByIndex(category)) {
				Collections.shuffle(pool.teams)
				groups[category] += category == INDEX_DIVISIONAL ? new RoundRobinGroup(pool, cycleTime) :
					DoubleRoundRobinGroup.createWith(type, pool, cycleTime) ?: new GroupedOpponentsRoundRobinGroup(type, pool, cycleTime, false)
			}
		}

		// Each slot goes to the category furthest behind its share of the season so far.
		List<Integer> slotsTaken = [0, 0, 0]
		int gamesPerTeam = 0
		boolean allStarPlaced = !allStarGame
		for (int slot = 0; slot < slotCount; slot++) {
			int category = (0..2).max { c -> (slot + 1) * seriesByCategory[c] / slotCount - slotsTaken[c] }
			slotsTaken[category]++

			Series template = addDays(schedule, Math.min(seriesLength, totalGames - gamesPerTeam), TYPES[category])
			gamesPerTeam += template.length
			for (RoundRobinGroup group in groups[category]) {
				if (!group.copySeries(schedule, template)) {
					schedule.slotConflicts++
				}
				group.rotate()
			}
			pairIdleTeams(schedule, template, category)

			if (!allStarPlaced && gamesPerTeam * 2 >= totalGames) {
				Game allStar = addDays(schedule, 1, SeriesType.ALLSTAR).games[0]
				allStar.home = league.getAllstarTeams()[0]
				allStar.away = league.getAllstarTeams()[1]
				allStar.day.gamesToday += allStar
				allStarPlaced = true
			}
		}

		boolean doubleBooked = schedule.schedule.any { d -> d.gamesToday.count { g -> g.type != SeriesType.ALLSTAR } * 2 != d.teamsPlayingToday.size() }
		schedule.success = !doubleBooked && league.teams.every { t -> t.getGames(schedule).size() == totalGames }
		return schedule
	}

	// Whole series for the given number of games, rounded to the nearest when they don't divide.
	private int seriesCount(BigDecimal games) {
		BigDecimal series = games / seriesLength
		if (!MathUtil.isWholeNumber(series)) {
			println "Rounding ${games} games to whole series of ${seriesLength}."
		}
		return MathUtil.closeRound(series).setScale(0, RoundingMode.HALF_UP)
	}

	// Appends length days to the season and returns a template series with a game on each.
	private Series addDays(Schedule schedule, int length, SeriesType type) {
		Series template = new Series(startDay: schedule.schedule.size() + 1, length: length, type: type)
		length.times {
			Day day = new Day(number: schedule.schedule.size() + 1, index: schedule.schedule.size())
			schedule.schedule += day
			template.games += new Game(day: day, time: gameTime, type: type, parent: template)
		}
		template.endDay = schedule.schedule.size()
		return template
	}

	/**
	 * Teams that no group placed in this slot go into their pool's byes and play each other,
	 * within their subleague first; each pairing is a resolved slot conflict. With an odd number
	 * of idle teams one stays idle, and the schedule fails.
	 */
	private void pairIdleTeams(Schedule schedule, Series template, int category) {
		List<Team> idle = league.teams - template.games[0].day.teamsPlayingToday
		for (OpponentPool pool in league.poolsByIndex(category)) {
			pool.byes = pool.teams.intersect(idle)
		}
		Collections.shuffle(idle)

		List<Team> order = []
		List<Team> unpaired = []
		idle.groupBy { t -> t.division.subleague }.each { sl, teams ->
			int paired = teams.size() - teams.size() % 2
			order.addAll(teams.subList(0, paired))
			unpaired.addAll(teams.subList(paired, teams.size()))
		}
		order.addAll(unpaired)

		for (int i = 0; i + 1 < order.size(); i += 2) {
			RoundRobinGroup.copySeries(schedule, template, new Game(home: order[i], away: order[i + 1]))
			schedule.slotConflicts++
		}
	}
}
