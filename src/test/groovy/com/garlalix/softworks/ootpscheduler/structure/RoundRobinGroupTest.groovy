/*
 * Drives the circle-method round robin and its grouped and double variants over pools that
 * loadSettings builds from small leagues. Each test reads the matchups and rotates for a set
 * number of rounds. It checks that no team plays twice in a round, that every pairing comes once
 * per cycle, and that home sides flip. It also checks that grouped pools avoid division rivals,
 * and that the double variant pairs only across subleagues or is refused.
 */
package com.garlalix.softworks.ootpscheduler.structure

import com.garlalix.softworks.ootpscheduler.Scheduler
import com.garlalix.softworks.ootpscheduler.elements.Game
import org.junit.Test

import static org.junit.Assert.*

class RoundRobinGroupTest {

    static League leagueOf(List<String> subleagues) {
        Scheduler s = new Scheduler()
        // interleaguePlay gives two-subleague leagues an interleague pool. The totals don't matter
        // because schedule is never called.
        s.loadSettings([League: [subleagues: subleagues], Schedule: [totalGames: "30", seriesLength: "3", interleaguePlay: "true"]])
        return s.league
    }

    // Matchups are read before rotating, so the first round is the starting arrangement.
    static List<List<Game>> rounds(RoundRobinGroup group, int count) {
        (1..count).collect { i ->
            List<Game> round = group.matchups
            group.rotate()
            round
        }
    }

    static void assertEachPairingOnce(OpponentPool pool, int roundCount) {
        // categoryCycleTime plays no part in getMatchups or rotate.
        RoundRobinGroup group = new RoundRobinGroup(pool, 1.0)
        Set pairings = []
        rounds(group, roundCount).each { round ->
            List playing = round.collectMany { g -> [g.home, g.away] }
            assertEquals(playing.size(), playing.toSet().size())
            // Set.add returns false for an unordered pair already seen, so a repeated pairing
            // fails here.
            round.each { g -> assertTrue(pairings.add([g.home, g.away] as Set)) }
        }
        // n(n - 1) / 2 pairings: 15 for 6 teams, 10 for 5.
        assertEquals((pool.size() * (pool.size() - 1)).intdiv(2), pairings.size())
    }

    @Test
    void plainPoolMeetsEveryPairingOnceInAFullCycle() {
        assertEachPairingOnce(leagueOf(["6"]).divisionalPools[0], 5)
        // An odd pool also needs 5 rounds, with one team out each round: 2 matchups times 5 rounds
        // gives 10 pairings.
        assertEachPairingOnce(leagueOf(["5"]).divisionalPools[0], 5)
    }

    @Test
    void homeSideAlternatesEachRound() {
        RoundRobinGroup group = new RoundRobinGroup(leagueOf(["6"]).divisionalPools[0], 1.0)
        Team fixed = group.matchups[0].home
        group.rotate()
        // In an even pool the first left team never moves, and rightHome flips on rotate, so that
        // team turns from home to away.
        assertEquals(fixed, group.matchups[0].away)
    }

    @Test
    void groupedPoolNeverPairsDivisionRivals() {
        OpponentPool pool = leagueOf(["4,4"]).subleaguePools[0]
        GroupedOpponentsRoundRobinGroup group = new GroupedOpponentsRoundRobinGroup(RoundRobinGroup.Type.SUBLEAGUE, pool, 1.0, false)
        rounds(group, 8).flatten().each { Game g -> assertNotEquals(g.home.division, g.away.division) }
    }

    @Test
    void groupedOddPoolInMatchedModeStillPlaysEveryRound() {
        OpponentPool pool = leagueOf(["3,2"]).subleaguePools[0]
        GroupedOpponentsRoundRobinGroup group = new GroupedOpponentsRoundRobinGroup(RoundRobinGroup.Type.SUBLEAGUE, pool, 1.0, true)
        // Five teams leave one out each round, so every round must still hold two games.
        rounds(group, 5).each { round -> assertEquals(2, round.size()) }
    }

    @Test
    void doubleRoundRobinOverUnevenSubleaguesPairsOnlyAcrossThem() {
        OpponentPool pool = leagueOf(["5", "4"]).interleaguePools[0]
        // A 9-team pool split 5 and 4 across subleagues.
        DoubleRoundRobinGroup group = DoubleRoundRobinGroup.createWith(RoundRobinGroup.Type.INTERLEAGUE, pool, 1.0)
        assertNotNull(group)
        List<Game> games = rounds(group, 10).flatten()
        assertFalse(games.isEmpty())
        games.each { Game g -> assertNotEquals(g.home.division.subleague, g.away.division.subleague) }
    }

    @Test
    void doubleRoundRobinIsRefusedWhenEachLeftoverMatchingFailsInSomeArrangement() {
        // 3,2,2,1: pairing 3-2 with 2-1 leaves 1 and 1 (odd), pairing 3-1 with 2-2 leaves 2 and 0.
        OpponentPool pool = leagueOf(["3,2,2,1"]).subleaguePools[0]
        // A null result is what makes schedule fall back to a GroupedOpponentsRoundRobinGroup.
        assertNull(DoubleRoundRobinGroup.createWith(RoundRobinGroup.Type.SUBLEAGUE, pool, 1.0))
    }
}
