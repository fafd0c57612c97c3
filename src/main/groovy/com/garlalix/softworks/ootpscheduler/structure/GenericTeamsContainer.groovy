/*
 * Wraps an arbitrary list of teams together with a link to a parent container.
 */
package com.garlalix.softworks.ootpscheduler.structure

class GenericTeamsContainer implements TeamsContainer {
    TeamsContainer parent
    List<Team> teams

    public GenericTeamsContainer(TeamsContainer parent, List<Team> teams) {
        this.parent = parent

        // Copying into a new list means later additions or removals on the caller's list do not
        // change this container.
        this.teams = []
        this.teams.addAll(teams)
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
        return "GC: " + teams
    }
}
