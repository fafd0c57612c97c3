/*
 * Consecutive games between two teams. startDay and endDay are day numbers, counted from 1.
 */
package com.garlalix.softworks.ootpscheduler.elements

import com.garlalix.softworks.ootpscheduler.structure.Team

public class Series {
    Team t1
    Team t2
    int startDay
    int endDay
    int length
    SeriesType type
    public List<Game> games = []
}
