/*
 * Runs the scheduler end to end: from the shipped settings file, from small settings maps built
 * for edge cases, through the console print commands and through the written schedule file. Each
 * test builds a league with loadSettings, calls schedule, and checks the result against totals the
 * settings imply. The helpers capture what a closure prints to standard output, and derive the
 * series type two teams should get by the same division and subleague rule that copySeries
 * applies. That lets the tests check every game's type against its teams.
 */
package com.garlalix.softworks.ootpscheduler

import com.garlalix.softworks.ootpscheduler.elements.Game
import com.garlalix.softworks.ootpscheduler.elements.Schedule
import com.garlalix.softworks.ootpscheduler.elements.SeriesType
import com.garlalix.softworks.ootpscheduler.structure.Team
import groovy.xml.XmlSlurper
import org.junit.Test

import static org.junit.Assert.*

class SchedulerTest {

    // loadSettings has to run before schedule, because schedule reads the league and pools it
    // builds.
    static Scheduler schedulerFor(Map settings) {
        Scheduler s = new Scheduler()
        s.loadSettings(settings)
        return s
    }

    // The relative path resolves against the working directory, so these tests only find
    // settings.ini when run from the project root.
    static Scheduler shippedScheduler() {
        return schedulerFor(new IniLoader(new File("settings.ini")).load())
    }

    // Output goes to an autoflushing buffer while the closure runs, and the finally block restores
    // System.out even when the closure throws. The text comes back in the platform default
    // charset.
    static String printed(Closure work) {
        PrintStream out = System.out
        ByteArrayOutputStream buffer = new ByteArrayOutputStream()
        System.setOut(new PrintStream(buffer, true))
        try {
            work()
        } finally {
            System.setOut(out)
        }
        return buffer.toString()
    }

    static SeriesType typeBetween(Team a, Team b) {
        a.division == b.division ? SeriesType.DIVISIONAL :
            a.division.subleague == b.division.subleague ? SeriesType.SUBLEAGUE : SeriesType.INTERLEAGUE
    }

    @Test
    void shippedSettingsGiveEveryTeamItsGamesWithCategoriesKept() {
        Scheduler s = shippedScheduler()
        Schedule sch = s.schedule()

        assertTrue(sch.success)
        assertEquals(30, s.league.teams.size())
        assertEquals((1..30).toList(), s.league.teams*.id)
        for (Team t in s.league.teams) {
            assertEquals(162, t.getGames(sch).size())
        }
        // The all-star game is left out because it is added by addDays directly, never through
        // copySeries, which is what counts totalGamesScheduled.
        List<Game> games = sch.allGames.findAll { g -> g.type != SeriesType.ALLSTAR }
        assertEquals(sch.totalGamesScheduled, games.size())
        // copySeries sets the type from the teams and not from the slot, so division rivals paired
        // in a subleague or idle slot must still show DIVISIONAL.
        games.each { g -> assertEquals(typeBetween(g.home, g.away), g.type) }
        sch.schedule.each { d ->
            List playing = d.gamesToday.collectMany { g -> [g.home, g.away] }
            // The size on the left is taken before unique(), which changes the list in place. A
            // team booked twice on one day therefore shrinks the right side.
            assertEquals(playing.size(), playing.unique().size())
        }

        List<Game> allStar = sch.allGames.findAll { g -> g.type == SeriesType.ALLSTAR }
        assertEquals(1, allStar.size())
        // addDays appends a fresh day for the all-star game, so nothing else shares its day.
        assertEquals([allStar[0]], allStar[0].day.gamesToday)
        // schedule places it right after the slot that brings gamesPerTeam to at least half of
        // 162. That slot can end a little past day 81, hence the tolerance.
        assertTrue(Math.abs(allStar[0].day.number - 82) <= 3)
    }

    @Test
    void regenerationGivesAnotherSchedule() {
        Scheduler s = shippedScheduler()
        // schedule shuffles every pool and the idle teams on each call, so two runs on the same
        // scheduler should differ. Each key joins the day number with the home and away teams.
        List first = s.schedule().allGames.collect { g -> "${g.day.number}${g.home}${g.away}" }
        List second = s.schedule().allGames.collect { g -> "${g.day.number}${g.home}${g.away}" }
        assertNotEquals(first, second)
    }

    @Test
    void consoleCommandsPrintTheSchedule() {
        Scheduler s = shippedScheduler()
        Schedule sch = s.schedule()
        Team t3 = s.getTeamById(3)

        String summary = printed { t3.printScheduleSummary(sch) }
        assertTrue(summary.startsWith("T3 schedule debug 162 games"))
        // The summary's per-category lines must add up to the full season.
        int perCategory = summary.findAll(/(?m)^(Divisional|Subleague|Interleague) (\d+) games/) { all, name, n -> n as int }.sum()
        assertEquals(162, perCategory)

        // findAll() with no argument drops blank lines by Groovy truth.
        List<String> days = printed { t3.printSchedule(sch) }.readLines().findAll()
        assertEquals(162, days.size())
        assertTrue(days[0] ==~ /Day 1 T3 (vs|at) T\d+\s*/)

        List<String> byDay = printed { sch.printScheduleByDay() }.readLines().findAll()
        assertEquals(sch.schedule.size(), byDay.size())
        // With 30 teams all playing, day one joins 15 matchups with ", ".
        assertEquals(15, byDay[0].split(", ").size())

        List<String> grid = printed { sch.printScheduleGrid() }.readLines().findAll()
        // One header row, then one row a day.
        assertEquals(sch.schedule.size() + 1, grid.size())
        assertTrue(grid[0].startsWith("Day  T1    T2"))
        List<String> dayOne = grid[1].split(/\s+/).toList()
        assertEquals(31, dayOne.size())
        // split collapses empty cells, so 31 fields (the day plus 30 cells) also show that no team
        // is idle on day one. Half of the cells are away games, marked with @.
        assertEquals(15, dayOne.count { c -> c.startsWith("@") })
    }

    @Test
    void writtenFileReadsBack() {
        Scheduler s = shippedScheduler()
        Schedule sch = s.schedule()
        // schedule never reads startDayOfWeek, so it can be set after scheduling.
        // dayCodeToOotpDayCode turns 7 into 0.
        s.startDayOfWeek = 7 // Sunday in the settings, 0 in the file
        // The test expects the writer to create this file in the working directory, and deletes it
        // in finally.
        File written = new File("ILY_BGN_G162_SL1D1T5D2T5D3T5SL2D1T5D2T5D3T5_C_autogen.lsdl")
        try {
            printed { OOTPScheduleFileWriter.writeScheduleFile(s, sch) }
            def xml = new XmlSlurper().parse(written)

            assertEquals("162", xml.@games_per_team.text())
            assertEquals("1", xml.@inter_league.text())
            assertEquals("0", xml.@start_day_of_week.text())
            List games = xml.GAMES.GAME.list()
            // One GAME element for each scheduled game, plus one for the all-star game.
            assertEquals(sch.totalGamesScheduled + 1, games.size())
            List<Integer> dayNumbers = games.collect { g -> g.@day.text() as int }
            // sort(false) returns a sorted copy, so this checks that the file lists games in day
            // order.
            assertEquals(dayNumbers.sort(false), dayNumbers)
            def allStar = games.find { g -> g.@type.text() == "4" }
            assertEquals(xml.@allstar_game_day.text(), allStar.@day.text())
            assertEquals(["-2", "-1"], [allStar.@away.text(), allStar.@home.text()])
            // Team 7 appears in exactly its 162 games. The all-star game uses neither code 7, so
            // it adds none.
            assertEquals(162, games.count { g -> g.@home.text() == "7" || g.@away.text() == "7" })
            // The all-star game also carries gameTime, because addDays gives it the same time.
            assertTrue(games.every { g -> g.@time.text() == "1905" })
        } finally {
            written.delete()
        }
    }

    @Test
    void missingOptionalSettingsTakeTheirDefaults() {
        Scheduler s
        // The closure assigns the outer local s, so the scheduler is built while its default
        // notices are captured.
        String said = printed { s = schedulerFor([League: [subleagues: ["8"]], Schedule: [totalGames: "30", seriesLength: "3"]]) }

        assertTrue(said.contains("Defaulting setting startDayOfWeek in section Schedule to -1."))
        assertEquals(-1, s.startDayOfWeek)
        assertEquals(1905, s.gameTime)
        assertFalse(s.interleaguePlay)
        // One 8-team division over 10 slots: an even pool leaves nobody idle.
        assertTrue(s.schedule().success)
    }

    @Test
    void oddLeagueFailsWithoutException() {
        // One 7-team division has no subleague pool. With balanced play, the share is (42 - 0) *
        // 42 / 42 = 42 games, or 14 divisional series, which is all 14 slots. Each round leaves
        // one team out and pairIdleTeams cannot pair it.
        Scheduler s = schedulerFor([League: [subleagues: ["7"]], Schedule: [totalGames: "42", seriesLength: "3", balancedSchedule: "true"]])
        Schedule sch = s.schedule()

        assertFalse(sch.success)
        // The shortfall shows up as a failed schedule, not as an exception.
        assertTrue(s.league.teams.any { t -> t.getGames(sch).size() < 42 })
    }

    @Test
    void oneDivisionLeagueWithoutInterleaguePlaysOnlyDivisionalGames() {
        // 162 / 3 is 54 slots, all divisional. 54 = 7 * 7 + 5, so five opponents get an eighth
        // series.
        Scheduler s = schedulerFor([League: [subleagues: ["8"]], Schedule: [totalGames: "162", seriesLength: "3", balancedSchedule: "true", interleaguePlay: "false"]])
        Schedule sch = s.schedule()

        assertTrue(sch.success)
        // An even pool never leaves a team idle, so pairIdleTeams makes no pairings.
        assertEquals(0, sch.slotConflicts)
        assertTrue(sch.allGames.every { g -> g.type in [SeriesType.DIVISIONAL, SeriesType.ALLSTAR] })
        // Seven opponents over 54 slots: each met in 7 or 8 series.
        Team t1 = s.getTeamById(1)
        assertEquals(7, t1.opponentTeams.size())
        t1.opponentTeams.each { o -> assertTrue(t1.getGamesAgainst(sch, o).size() in [21, 24]) }
    }

    @Test
    void totalThatSeriesDoNotDivideEndsInAShortSeries() {
        // ceil(31 / 3) is 11 slots, and the last holds min(3, 31 - 30) = 1 game. With no all-star
        // game, days equal games.
        Scheduler s = schedulerFor([League: [subleagues: ["4"]], Schedule: [totalGames: "31", seriesLength: "3", divisionalGames: "31", allStarGame: "false"]])
        Schedule sch = s.schedule()

        assertTrue(sch.success)
        assertEquals(31, sch.schedule.size())
        assertEquals(1, sch.schedule.last().seriesStartingToday[0].length)
    }

    @Test
    void balancedScheduleSharesGamesByOpponents() {
        // 3 division rivals of 7 subleague opponents get 3/7 of the 72 games not played
        // interleague, 30.9, rounded to 10 series of 3; no pool here leaves a team idle.
        Scheduler s = schedulerFor([League: [subleagues: ["4,4", "4,4"]], Schedule: [totalGames: "84", seriesLength: "3",
            balancedSchedule: "true", interleaguePlay: "true", interleagueGames: "12", divisionalGames: "99"]])
        Schedule sch
        String said = printed { sch = s.schedule() }

        // divisionalGames 99 and interleagueGames 12 are whole series, so the notice can only come
        // from the balanced share.
        assertTrue(said.contains("Rounding"))
        assertTrue(sch.success)
        assertEquals(0, sch.slotConflicts)
        for (Team t in s.league.teams) {
            Map<SeriesType, Integer> byType = t.getGames(sch).countBy { g -> g.type }
            // 28 slots: 10 divisional series, 4 interleague, and 28 - 10 - 4 = 14 subleague,
            // giving 30, 42 and 12 games.
            assertEquals([(SeriesType.DIVISIONAL): 30, (SeriesType.SUBLEAGUE): 42, (SeriesType.INTERLEAGUE): 12], byType)
        }
    }

    @Test
    void idleTeamsPairWithinTheirSubleagueFirst() {
        // Every slot is divisional and each 5-team division has a team idle, two per subleague.
        Scheduler s = schedulerFor([League: [subleagues: ["5,5", "5,5"]], Schedule: [totalGames: "60", seriesLength: "3", divisionalGames: "60"]])
        Schedule sch = s.schedule()

        assertTrue(sch.success)
        // 60 / 3 is 20 slots, and each slot pairs its four idle teams in two subleague games.
        assertEquals(20 * 2, sch.slotConflicts)
        assertFalse(sch.allGames.any { g -> g.type == SeriesType.INTERLEAGUE })
        assertTrue(sch.allGames.any { g -> g.type == SeriesType.SUBLEAGUE })
        // pairIdleTeams overwrites a pool's byes every slot, so this sees only the last slot's one
        // idle team.
        assertEquals(1, s.league.divisionalPools[0].byes.size())
    }
}
