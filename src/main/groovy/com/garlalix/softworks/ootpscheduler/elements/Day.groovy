/*
 * One day of the season: number counts from 1 as the schedule file writes it, index is the day's
 * place in Schedule.schedule, counted from 0.
 */
package com.garlalix.softworks.ootpscheduler.elements

import com.garlalix.softworks.ootpscheduler.structure.Team

public class Day {
    int number
    int index
    public List<Game> gamesToday = []
    public List<Series> seriesOngoingToday = []
    public List<Series> seriesStartingToday = []
    public List<Team> teamsPlayingToday = []

    /**
     * The settings number the weekdays 1 (Monday) to 7 (Sunday); the schedule file numbers them
     * 0 (Sunday) to 6 (Saturday).
     */
    static int dayCodeToOotpDayCode(int dayCode) {
        return dayCode % 7
    }

    @Override
    public String toString() {
        return "Day ${number}"
    }
}
