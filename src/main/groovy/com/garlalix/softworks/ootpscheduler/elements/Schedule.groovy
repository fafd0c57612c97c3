/*
 * A season as a list of days, with the totals the scheduler counted while filling it, whether the
 * result is usable, and how many slot conflicts it resolved by pairing idle teams. The two print
 * methods back the days and grid console commands.
 */
package com.garlalix.softworks.ootpscheduler.elements

import com.garlalix.softworks.ootpscheduler.structure.Team

public class Schedule {
    List<Day> schedule = []
    int totalGamesScheduled = 0
    int totalSeriesScheduled = 0
    boolean success = false
    int slotConflicts = 0

    /**
     * Every game of every day in day order, the all-star game included.
     */
    List<Game> getAllGames() {
        List<Game> games = []
        for (Day d in schedule) {
            games.addAll(d.gamesToday)
        }
        return games
    }

    void printScheduleByDay() {
        for (Day d in schedule) {
            println "${d}: " + d.gamesToday.collect { g -> "${g.away} at ${g.home}" }.join(", ")
        }
        println ''
    }

    /**
     * One row a day and one column a team; a cell holds the opponent's id, behind @ when away, and
     * stays empty on an idle day. A team booked twice on a day shows both opponents.
     */
    void printScheduleGrid() {
        List<Game> games = getAllGames().findAll { g -> g.type != SeriesType.ALLSTAR }
        List<Team> teams = games.collectMany { g -> [g.home, g.away] }.unique().sort { t -> t.id }

        println "Day".padRight(5) + teams.collect { t -> "${t}".padRight(6) }.join()
        for (Day d in schedule) {
            String row = "${d.number}".padRight(5)
            for (Team t in teams) {
                List<String> opponents = d.gamesToday.findAll { g -> g.type != SeriesType.ALLSTAR }.collectMany { g ->
                    g.home == t ? ["${g.away.id}"] : g.away == t ? ["@${g.home.id}"] : []
                }
                row += opponents.join("/").padRight(6)
            }
            println row
        }
        println ''
    }
}
