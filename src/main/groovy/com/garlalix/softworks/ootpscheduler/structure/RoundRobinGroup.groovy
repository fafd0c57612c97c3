/*
 * A single round robin over one opponent pool by the circle method. The pool's teams sit in two
 * columns and leftColumn[i] plays rightColumn[i]; an odd pool's left column is one longer, and its
 * last team sits out the round. Over a full cycle (size - 1 rounds for an even pool, size rounds
 * for an odd one) every team meets every other team once, and the home side flips every round.
 */
package com.garlalix.softworks.ootpscheduler.structure

import com.garlalix.softworks.ootpscheduler.Scheduler
import com.garlalix.softworks.ootpscheduler.elements.Day
import com.garlalix.softworks.ootpscheduler.elements.Game
import com.garlalix.softworks.ootpscheduler.elements.Schedule
import com.garlalix.softworks.ootpscheduler.elements.Series
import com.garlalix.softworks.ootpscheduler.elements.SeriesType

import java.math.BigDecimal

class RoundRobinGroup {
    enum Type { SUBLEAGUE, INTERLEAGUE }

    OpponentPool pool
    /**
     * How many series slots the pool's category takes in the season.
     */
    BigDecimal categoryCycleTime
    protected List<Team> leftColumn = []
    protected List<Team> rightColumn = []
    boolean rightHome = false

    RoundRobinGroup(OpponentPool pool, BigDecimal categoryCycleTime) {
        this.pool = pool
        this.categoryCycleTime = categoryCycleTime

        int half = (pool.size() + 1).intdiv(2)
        leftColumn.addAll(pool.teams.subList(0, half))
        rightColumn.addAll(pool.teams.subList(half, pool.size()))
    }

    int size() {
        return pool.size()
    }

    /**
     * Every team moves one place around the circle: down the left column and up the right one. In
     * an even pool the first left team stays where it is.
     */
    void rotate() {
        rightHome = !rightHome
        if (rightColumn.isEmpty()) return

        leftColumn.add(pool.size() % 2 == 0 ? 1 : 0, rightColumn.remove(0))
        rightColumn.add(leftColumn.remove(leftColumn.size() - 1))
        if (Scheduler.DEBUG) println("Rotated $pool: $leftColumn $rightColumn")
    }

    List<Game> getMatchups() {
        List games = []
        for (int i = 0; i < rightColumn.size(); i++) {
            Game g = new Game()
            if (rightHome) {
                g.home = rightColumn[i]
                g.away = leftColumn[i]
            } else {
                g.home = leftColumn[i]
                g.away = rightColumn[i]
            }
            games += g
        }
        return games
    }

    /**
     * Copies the template series once per current matchup into destination. Returns false when a
     * matchup could not be placed because one of its teams already plays on one of those days.
     */
    boolean copySeries(Schedule destination, Series template) {
        boolean placedAll = true
        for (Game matchup in getMatchups()) {
            placedAll &= copySeries(destination, template, matchup)
        }
        return placedAll
    }

    /**
     * Registers each game, series and team on the matching day, then registers the series on both
     * teams, unless one of the teams already plays on one of the template's days.
     */
    static boolean copySeries(Schedule destination, Series template, Game matchup) {
        for (Game g in template.games) {
            List<Team> busy = destination.schedule[g.day.index].teamsPlayingToday
            if (busy.contains(matchup.home) || busy.contains(matchup.away)) {
                return false
            }
        }

        Series copy = new Series()

        copy.t1 = matchup.home
        copy.t2 = matchup.away
        copy.startDay = template.startDay
        copy.endDay = template.endDay
        copy.length = template.length
        // The type follows the teams, so the division rivals that an odd grouped pool pairs in a
        // subleague slot play a divisional series.
        copy.type = matchup.home.division == matchup.away.division ? SeriesType.DIVISIONAL :
            matchup.home.division.subleague == matchup.away.division.subleague ? SeriesType.SUBLEAGUE : SeriesType.INTERLEAGUE

        for (Game g in template.games) {
            Game game = new Game()
            // The game's day index is used directly, while the series start day below is
            // looked up as startDay - 1.
            game.day = destination.schedule[g.day.index]
            game.time = g.time
            game.home = matchup.home
            game.away = matchup.away
            game.parent = copy
            game.type = copy.type

            copy.games += game

            game.day.gamesToday += game
            game.day.seriesOngoingToday += copy

            // A team is listed only once per day, even if it has several games that day.
            if (!game.day.teamsPlayingToday.contains(game.home)) {
                game.day.teamsPlayingToday += game.home
            }

            if (!game.day.teamsPlayingToday.contains(game.away)) {
                game.day.teamsPlayingToday += game.away
            }

            destination.totalGamesScheduled += 1
        }

        Day startDay = destination.schedule[template.startDay - 1]
        startDay.seriesStartingToday += copy
        destination.totalSeriesScheduled += 1

        copy.t1.putSeries(copy)
        copy.t2.putSeries(copy)

        return true
    }
}
