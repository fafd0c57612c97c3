/*
 * Splits an opponent pool into subgroups (divisions for the SUBLEAGUE type, subleagues otherwise)
 * and schedules them as a two-level round robin: subgroups are paired with each other, and teams
 * inside each subgroup pair are paired with each other. Subgroup pairings come from a circle
 * method, where one outside container stays fixed and the left and right columns rotate around it.
 * Each SubgroupPair owns a ColumnRoundRobinWithLeftovers that rotates its longer team column
 * against the shorter one. Teams beyond the shorter column's length are leftovers, and getMatchups
 * matches them up one of two ways that createWith checks in advance. createWith must be used
 * instead of the constructor, because it sets the rotation count and leftover flags that rotate
 * and getMatchups depend on.
 */
package com.garlalix.softworks.ootpscheduler.structure

import com.garlalix.softworks.ootpscheduler.Scheduler
import com.garlalix.softworks.ootpscheduler.elements.Day
import com.garlalix.softworks.ootpscheduler.elements.Game
import com.garlalix.softworks.ootpscheduler.elements.Schedule
import com.garlalix.softworks.ootpscheduler.elements.Series

import java.math.BigDecimal

class DoubleRoundRobinGroup extends RoundRobinGroup {
    /**
     * Kept for reference; grouping by division or subleague has already been done by createWith
     * before the constructor runs.
     */
    private RoundRobinGroup.Type type
    /**
     * Keys are GenericTeamsContainer wrappers built in the constructor, each mapped to its team
     * list.
     */
    private Map<TeamsContainer, List<Team>> subgroupsMap
    /**
     * The circle layout. rightColumn[i] plays leftColumn[i], and the last left entry plays
     * outsideGroup, so leftColumn must end up one longer than rightColumn.
     */
    private List<TeamsContainer> rightColumn = []
    private List<TeamsContainer> leftColumn = []
    /**
     * The fixed point of the circle rotation; rotateOutside never moves it.
     */
    private TeamsContainer outsideGroup = null
    /**
     * Rebuilt from the columns on every outside rotation, which discards the per-pair rotation
     * state.
     */
    private List<SubgroupPair> currentPairs = []

    /**
     * Each flag is ANDed across every outside rotation tried in createWith. getMatchups prefers
     * sameLeftovers and falls back to evenLeftovers.
     */
    private boolean evenLeftovers
    private boolean sameLeftovers

    private int outsideCycleSize
    private int outsideCycles = 0

    /**
     * Set by createWith to the largest subgroup size minus one, so each subgroup pairing lasts
     * that many inside rotations plus its first round.
     */
    private int insideRotationsPerOutside
    /**
     * Counts inside rotations since the last outside rotation; rotate compares it to
     * insideRotationsPerOutside.
     */
    private int insideRotationsSinceOutside = 0

    /**
     * Wraps each subgroup, lays the containers out in columns, takes the outside group from the
     * end of the right column, and builds the first pairs.
     */
    private DoubleRoundRobinGroup(RoundRobinGroup.Type type, OpponentPool pool, BigDecimal categoryCycleTime, Map<TeamsContainer, List<Team>> subgroups) {
        super(pool, categoryCycleTime)

        Map newSubgroups = [:].withDefault {[]}
        subgroups.forEach { container, teamList ->
            newSubgroups[new GenericTeamsContainer(container, teamList)] = teamList
        }

        this.type = type
        this.subgroupsMap = newSubgroups

        // A matched layout is only possible when every container size occurs an even number of
        // times, so that equal-sized containers can face each other. For example, sizes 5,5,4,4
        // qualify, but 5,5,4,3 do not.
        boolean perfectPoolPossible = false
        if (subgroupsMap.size() % 2 == 0) {
            Map<Integer, List<TeamsContainer>> entitiesBySize = getElementsBySize(subgroupsMap)
            boolean allEven = true
            entitiesBySize.each { size, elementsOfSize ->
                //Once we've shown a size isn't even, we can stop
                if (!allEven) {
                    // Returning from the closure only skips the current size; the flag keeps later
                    // sizes from changing the answer.
                    return
                }

                if (elementsOfSize.size() % 2 != 0) {
                    allEven = false
                }
            }

            if (allEven) {
                perfectPoolPossible = true
            }
        }

        if (perfectPoolPossible) {
            // Either fill leaves the columns at equal length for an even container count, so
            // removing one container from the right column makes the left column one longer, as
            // updatePairs needs.
            fillColumnsMatched()
        } else {
            fillColumnsUnmatched()
        }

        //The last container of the right column becomes the outside group
        outsideGroup = rightColumn.remove(rightColumn.size() - 1)
        if (Scheduler.DEBUG) println("Left column: $leftColumn Right column: $rightColumn Outside group: $outsideGroup")

        // Builds the first set of pairs, so size() and getMatchups work before any rotation.
        updatePairs()
    }

    /**
     * Returns null when the subgroup count is odd, or when neither "all leftover counts equal" nor
     * "all leftover counts even" holds at every outside rotation. Checking this requires trying
     * group.size() outside rotations on the new group, which leaves its columns advanced by that
     * many rotations.
     */
    static DoubleRoundRobinGroup createWith(RoundRobinGroup.Type type, OpponentPool pool, BigDecimal categoryCycleTime) {
        Map subgroupsMap = [:].withDefault {[]}
        if (type == RoundRobinGroup.Type.SUBLEAGUE) {
            for (Team t : pool.teams) {
                subgroupsMap[t.division].add(t)
            }
        } else {
            for (Team t : pool.teams) {
                subgroupsMap[t.division.subleague].add(t)
            }
        }

        if (subgroupsMap.keySet().size() % 2 == 1) {
            if (Scheduler.DEBUG) println("Size ${subgroupsMap.keySet().size()} is invalid for double round robin")
            return null
        }

        Integer largestSubgroup = 0
        subgroupsMap.values().forEach {
            if (it.size() > largestSubgroup) {
                largestSubgroup = it.size()
            }
        }
        if (Scheduler.DEBUG) println("Double round robin group has $largestSubgroup as its largest subgroup")

        DoubleRoundRobinGroup group = new DoubleRoundRobinGroup(type, pool, categoryCycleTime, subgroupsMap)
        // With a largest subgroup of 5, this gives 4 inside rotations before each outside
        // rotation, which is 5 rounds per subgroup pairing.
        group.insideRotationsPerOutside = largestSubgroup - 1

        // Both start true and can only be cleared by the loop below.
        group.evenLeftovers = true
        group.sameLeftovers = true

        // size() equals the number of containers, so every pairing arrangement of the circle is
        // examined.
        for (int i = 0; i < group.size(); i++) {
            if (Scheduler.DEBUG) println("$i: ${group.currentPairs}")

            boolean allHaveSameLeftovers = true
            boolean allHaveEvenLeftovers = true

            // -1 marks that no pair has been seen yet. Pairs with zero leftovers still count
            // toward the comparison.
            int firstLeftovers = -1
            for (SubgroupPair pair : group.currentPairs) {
                int leftovers = pair.leftoverSize()

                if (Scheduler.DEBUG) println("This leftovers: $leftovers Other leftovers: $firstLeftovers")

                if (firstLeftovers == -1) {
                    //First loop: don't freak out
                    firstLeftovers = leftovers
                } else {
                    if (leftovers != firstLeftovers) {
                        if (Scheduler.DEBUG) println("Group has different leftovers: $leftovers vs. $firstLeftovers")
                        allHaveSameLeftovers = false
                    }
                }

                if (leftovers % 2 == 1) {
                    if (Scheduler.DEBUG) println("Group has non-even leftovers: $leftovers")
                    allHaveEvenLeftovers = false
                }
            }

            group.evenLeftovers &= allHaveEvenLeftovers
            group.sameLeftovers &= allHaveSameLeftovers

            if (Scheduler.DEBUG) println("Final criteria: even ${group.evenLeftovers} same ${group.sameLeftovers}")

            // The group is rejected once both matching strategies have failed, in this arrangement
            // or in earlier ones, since getMatchups needs one of them to hold in every arrangement.
            if (!group.sameLeftovers && !group.evenLeftovers) {
                if (Scheduler.DEBUG) println("Both criteria failed; double round robin group not supported")
                return null
            }

            group.rotateOutside()
        }

        if (Scheduler.DEBUG) println("Double round robin group created for $pool")
        return group
    }

    /**
     * Groups the containers by team count. The map creates an empty list for a size the first time
     * that size is seen.
     */
    private static Map<Integer, List<TeamsContainer>> getElementsBySize(Map<TeamsContainer, List<Team>> subgroupsMap) {
        Map entitiesBySize = [:].withDefault {[]}
        subgroupsMap.keySet().each { container ->
            entitiesBySize[container.teams.size()].add(container)
        }
        return entitiesBySize
    }

    /**
     * Each pair contributes two containers, so this is the number of subgroups.
     */
    @Override
    int size() {
        return currentPairs.size() * 2
    }

    /**
     * Places each consecutive pair of equal-sized containers across from each other. With sizes
     * 5,5,4,4 this gives left [A5, C4] and right [B5, D4].
     */
    private void fillColumnsMatched() {
        rightColumn.clear()
        leftColumn.clear()

        Map<Integer, List<TeamsContainer>> entitiesBySize = getElementsBySize(subgroupsMap)

        entitiesBySize.each { size, elementsOfSize ->
            for (int i = 0; i < elementsOfSize.size(); i += 2) {
                leftColumn.addAll(elementsOfSize[i])
                rightColumn.addAll(elementsOfSize[i + 1])
            }
        }
    }

    /**
     * Sorts the containers by team count, largest first, and deals them alternately left and
     * right, so that containers of similar size tend to face each other.
     */
    private void fillColumnsUnmatched() {
        List listsBySize = []
        subgroupsMap.each { key, teamList ->
            listsBySize.add(key)
        }
        listsBySize.sort { a, b -> b.size() <=> a.size() }

        rightColumn.clear()
        leftColumn.clear()

        for (int i = 0; i < listsBySize.size(); i++) {
            if (i % 2 == 0) {
                leftColumn.addAll(listsBySize[i])
            } else {
                rightColumn.addAll(listsBySize[i])
            }
        }

        // With an even number of containers, the columns are made equal in length by moving
        // containers off the end of the longer one. Otherwise, containers are moved from right to
        // left until the left column is the longer one.
        if (subgroupsMap.size() % 2 == 0) {
            //Balance the columns by moving containers from the end of the longer one
            while (leftColumn.size() > rightColumn.size()) {
                rightColumn.add(leftColumn.remove(leftColumn.size() - 1))
            }

            while (rightColumn.size() > leftColumn.size()) {
                leftColumn.add(rightColumn.remove(rightColumn.size() - 1))
            }
        } else {
            while (leftColumn.size() > rightColumn.size() + 1) {
                rightColumn.add(leftColumn.remove(leftColumn.size() - 1))
            }

            while (rightColumn.size() + 1 > leftColumn.size()) {
                leftColumn.add(rightColumn.remove(rightColumn.size() - 1))
            }
        }
    }

    /**
     * A circle-method step: the front of the left column moves to the front of the right column,
     * and the right column's last entry moves to the back of the left column. Column lengths stay
     * the same, and outsideGroup stays fixed.
     */
    private void rotateOutside() {
        rightColumn.add(0, leftColumn.remove(0))
        leftColumn.add(rightColumn.remove(rightColumn.size() - 1))
        outsideCycles++

        updatePairs()
    }

    /**
     * Pairs each right entry with the left entry at the same index. Then it pairs outsideGroup
     * with the one left entry beyond rightColumn's length.
     */
    private void updatePairs() {
        currentPairs.clear()

        for (int i = 0; i < rightColumn.size(); i++) {
            SubgroupPair pair = new SubgroupPair(rightColumn[i], leftColumn[i])
            currentPairs.add(pair)
        }

        TeamsContainer insideGroup = leftColumn[rightColumn.size()]
        SubgroupPair outsidePair = new SubgroupPair(outsideGroup, insideGroup)
        currentPairs.add(outsidePair)

        outsideCycleSize = currentPairs.size() - 1
    }

    /**
     * Advances every pair's team rotation by one step.
     */
    private void rotateInside() {
        for (int i = 0; i < currentPairs.size(); i++) {
            SubgroupPair pair = currentPairs[i]

            pair.roundRobin.rotate()
        }
    }

    //After the outside rotation, need to step some of them
    private void stepRotateInside() {
        // Fresh pairs from updatePairs all start unrotated. Rotating pair i by i steps staggers
        // them, so they do not all begin from the same alignment.
        for (int i = 0; i < currentPairs.size(); i++) {
            SubgroupPair pair = currentPairs[i]

            for (int j = 0; j < i; j++) {
                pair.roundRobin.rotate()
            }
        }
    }

    /**
     * Runs insideRotationsPerOutside inside rotations, then one outside rotation with staggering,
     * then repeats. The group-level home flag flips on every call and is used only for cross-pair
     * leftover games.
     */
    @Override
    void rotate() {
        rightHome = !rightHome

        if (insideRotationsSinceOutside == insideRotationsPerOutside) {
            if (Scheduler.DEBUG) println("Rotating outside: $insideRotationsSinceOutside == $insideRotationsPerOutside")
            rotateOutside()
            stepRotateInside()
            insideRotationsSinceOutside = 0
        } else {
            if (Scheduler.DEBUG) println("Rotating inside: $insideRotationsSinceOutside < $insideRotationsPerOutside")
            rotateInside()
            insideRotationsSinceOutside++
        }
    }

    /**
     * Main games come from every pair. In same-leftover mode, consecutive pairs that have
     * leftovers are matched with each other: the first pair's leftovers against the second pair's
     * leftovers reversed. Otherwise, each pair plays its own leftovers.
     */
    @Override
    List<Game> getMatchups() {
        List matchups = []

        for (SubgroupPair pair : currentPairs) {
            matchups.addAll(pair.roundRobin.getMainMatchups())
        }

        if (Scheduler.DEBUG) println("Getting matchups: $matchups")

        if (sameLeftovers) {
            List leftSide = null
            for (SubgroupPair pair : currentPairs) {
                if (pair.leftoverSize() > 0) {
                    if (leftSide == null) {
                        leftSide = []
                        leftSide.addAll(pair.leftovers())
                    } else {
                        //Twist and match them up!
                        List rightSide = pair.leftovers().reverse()
                        if (Scheduler.DEBUG) println("Left leftovers: $leftSide Right leftovers: $rightSide")

                        // Leftover counts were checked to be equal in createWith, so a mismatch
                        // here means the state has drifted.
                        if (rightSide.size() != leftSide.size()) {
                            throw new IllegalStateException()
                        }
                        for (int j = 0; j < leftSide.size(); j++) {
                            Game g = new Game()
                            if (rightHome) {
                                g.home = rightSide[j]
                                g.away = leftSide[j]
                            } else {
                                g.home = leftSide[j]
                                g.away = rightSide[j]
                            }

                            matchups.add(g)
                        }

                        // Resetting lets the next pair with leftovers start a new left side, so
                        // pairs are joined two at a time.
                        leftSide = null
                    }
                }
            }
        } else if (evenLeftovers) {
            //Each pair matches up its own leftovers, from the middle outward
            for (SubgroupPair pair : currentPairs) {
                matchups.addAll(pair.roundRobin.getLeftoverMatchups())
            }
        } else {
            // Not reached: createWith refuses a group where neither leftover strategy holds in
            // every arrangement.
            throw new IllegalStateException("???")
        }

        return matchups
    }

    /**
     * One subgroup-versus-subgroup pairing. It delegates all team-level rotation and leftover
     * logic to its round robin.
     */
    class SubgroupPair {
        TeamsContainer group1
        TeamsContainer group2
        ColumnRoundRobinWithLeftovers roundRobin

        SubgroupPair(TeamsContainer group1, TeamsContainer group2) {
            this.group1 = group1
            this.group2 = group2

            this.roundRobin = new ColumnRoundRobinWithLeftovers(group1, group2)
        }

        @Override
        String toString() {
            return "Pair:[${group1} v. ${group2}]"
        }

        List<Team> leftovers() {
            return roundRobin.leftovers()
        }

        int leftoverSize() {
            return leftovers().size()
        }
    }

    /**
     * The shorter team list becomes the fixed left column, and the longer list rotates in the
     * right column. With 3 left and 5 right teams, right[0..2] play each round, and right[3..4]
     * are leftovers.
     */
    class ColumnRoundRobinWithLeftovers {
        /**
         * Separate from the group's home flag; it starts false and flips on each rotate, so main
         * games alternate home sides.
         */
        private boolean rightHome = false
        private List<Team> leftColumn = []
        private List<Team> rightColumn = []

        ColumnRoundRobinWithLeftovers(TeamsContainer group1, TeamsContainer group2) {
            if (group1.teams.size() <= group2.teams.size()) {
                leftColumn.addAll(group1.teams)
                rightColumn.addAll(group2.teams)
            } else {
                leftColumn.addAll(group2.teams)
                rightColumn.addAll(group1.teams)
            }
        }

        /**
         * Moves the last right team to the front, so each right team in turn reaches a playing
         * slot.
         */
        void rotate() {
            rightHome = !rightHome
            Team t = rightColumn.remove(rightColumn.size() - 1)
            rightColumn.add(0, t)
        }

        /**
         * Returns a new list, so callers can reorder it without touching the column. It is empty
         * when both columns are the same length.
         */
        List<Team> leftovers() {
            List teams = []
            teams.addAll(rightColumn.subList(leftColumn.size(), rightColumn.size()))
            return teams
        }

        List<Game> getMainMatchups() {
            List games = []

            if (Scheduler.DEBUG) println("Columns: $leftColumn $rightColumn")

            for (int i = 0; i < leftColumn.size(); i++) {
                Game g = new Game()
                if (rightHome) {
                    g.home = rightColumn[i]
                    g.away = leftColumn[i]
                } else {
                    g.home = leftColumn[i]
                    g.away = rightColumn[i]
                }
                games.add(g)
            }

            return games
        }

        /**
         * Pairs the leftovers from the middle outward. With 4 leftovers, half is 1, giving index
         * pairs (1,2) and then (0,3). This path is only used when every leftover count is even;
         * with no leftovers, half is -1 and no games are made.
         */
        List<Game> getLeftoverMatchups() {
            List games = []

            if (Scheduler.DEBUG) println("Leftovers: ${leftovers()}")

            // Integer division in Groovy yields a decimal, which is narrowed back to int here;
            // with an even count the result is exact.
            int half = leftovers().size() / 2 - 1
            int lowerMidpoint = half
            int upperMidpoint = half + 1
            for (int i = 0; i <= half; i++) {
                int lower = lowerMidpoint - i
                int upper = upperMidpoint + i

                Game g = new Game()
                if (rightHome) {
                    g.home = leftovers()[lower]
                    g.away = leftovers()[upper]
                } else {
                    g.home = leftovers()[upper]
                    g.away = leftovers()[lower]
                }
                games.add(g)
            }

            return games
        }
    }
}
