/*
 * Models a league as subleagues of divisions, flattening them on demand into division and team
 * lists, and holds three lists of opponent pools selected by a scheduler index. Team and division
 * lists are rebuilt from the subleagues on every call, so they reflect current membership, but
 * edits to the returned lists do not reach the structure.
 */
package com.garlalix.softworks.ootpscheduler.structure

import com.garlalix.softworks.ootpscheduler.Scheduler

public class League implements TeamsContainer {
    int id
    String name
    public List<Subleague> subleagues = []
    public List<OpponentPool> divisionalPools = []
    public List<OpponentPool> subleaguePools = []
    public List<OpponentPool> interleaguePools = []

    public int interleaguePoolCount = 1

    //All-star team placeholders
    Team allStar1 = new Team()
    Team allStar2 = new Team()

    /**
     * Any index other than the three scheduler constants yields null.
     */
    public List<OpponentPool> poolsByIndex(int priority) {
        if (priority == Scheduler.INDEX_DIVISIONAL) return divisionalPools
        if (priority == Scheduler.INDEX_SUBLEAGUE) return subleaguePools
        if (priority == Scheduler.INDEX_INTERLEAGUE) return interleaguePools
        return null
    }

    /**
     * The result is ordered divisional, then subleague, then interleague pools.
     */
    public List<OpponentPool> allPools() {
        List<OpponentPool> temp = []
        temp.addAll(divisionalPools)
        temp.addAll(subleaguePools)
        temp.addAll(interleaguePools)

        return temp
    }

    public List<Subleague> getSubleagues() {
        return subleagues
    }

    public List<Division> getDivisions() {
        List<Division> divisions = []
        for (Subleague s in subleagues) {
            divisions.addAll(s.getDivisions())
        }

        return divisions
    }

    /**
     * Ids are reassigned on every call, giving the placeholders -1 and -2.
     */
    public List<Team> getAllstarTeams() {
        allStar1.id = -1
        allStar2.id = -2

        return [allStar1, allStar2]
    }

    @Override
    public List<Team> getTeams() {
        List<Team> teams = []
        for (Subleague s in subleagues) {
            teams.addAll(s.getTeams())
        }

        return teams
    }

    @Override
    public int size() {
        return getTeams().size()
    }

    /**
     * Keeps every division whose subleague differs from the given one's, so all divisions of other
     * subleagues are returned.
     */
    public List<Division> getInterleagueDivisionsFor(Division division) {
        List<Division> opponents = []
        for (Division potential in divisions) {
            if (potential.subleague != division.subleague) {
                opponents += potential
            }
        }
        return opponents
    }

    @Override
    public String toString() {
        return "L" + id + ": " + subleagues
    }
}
