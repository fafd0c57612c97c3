/*
 * Contract for structures that list their teams and count them.
 */
package com.garlalix.softworks.ootpscheduler.structure

public interface TeamsContainer {
    List<Team> getTeams()
    int size()
}
