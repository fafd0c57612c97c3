/*
 * Groups teams within a subleague and, on construction, appends itself to that subleague's
 * divisions list, so each new Division is registered with its parent immediately.
 */
package com.garlalix.softworks.ootpscheduler.structure

public class Division implements TeamsContainer {
    int id
    Subleague subleague
    String name
    public List<Team> teams = []
    public int divisionalPoolCount = 1

    public Division(Subleague sl) {
        subleague = sl
        sl.divisions += this
    }

    public List<Team> getDivisionalOpponentsFor(Team t) {
        List<Team> opponents = []
        for (Team opponent in teams) {
            // Matching is by id, so the given team and any other team sharing its id are left out.
            if (opponent.id != t.id) {
                opponents += opponent
            }
        }

        return opponents
    }

    @Override
    public List<Team> getTeams() {
        return teams
    }

    @Override
    public int size() {
        return teams.size()
    }

    @Override
    public String toString() {
        return "D" + id + ": " + teams
    }
}
