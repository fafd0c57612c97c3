/*
 * Holds the teams in one opponent pool, its series type (UNSET until assigned) and a separate bye
 * list that size does not count.
 */
package com.garlalix.softworks.ootpscheduler.structure

import com.garlalix.softworks.ootpscheduler.elements.SeriesType

public class OpponentPool {
    public SeriesType type = SeriesType.UNSET
    public List<Team> teams = []
    public List<Team> byes = []

    @Override
    public String toString() {
        return "${type} ${teams.size()} pool"
    }

    public int size() {
        return teams.size()
    }
}
