/*
 * Models a subleague that adds itself to its league when built and gathers its teams from its
 * divisions, in division order.
 */
package com.garlalix.softworks.ootpscheduler.structure

class Subleague implements TeamsContainer {
    int id

    /**
     * League includes this subleague.
     */
    League league

    String name

    /**
     * Divisions in this subleague.
     */
    public List<Division> divisions = []

    Subleague(League l) {
        l.subleagues += this
        this.league = l
    }

    public List<Division> getDivisions() {
        return divisions
    }

    @Override
    List<Team> getTeams() {
        List<Team> teams = []
        for (Division s : divisions) {
            teams.addAll(s.getTeams())
        }
        return teams
    }

    @Override
    int size() {
        // Rebuilds the combined team list on each call, so the count follows current division
        // contents.
        return getTeams().size()
    }

    @Override
    String toString() {
        return "SL${id}: ${divisions}"
    }
}
