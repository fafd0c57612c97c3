/*
 * One game on one day: its time as hhmm (1905 is 7:05 pm), its two teams, its type and the series
 * it belongs to.
 */
package com.garlalix.softworks.ootpscheduler.elements

import com.garlalix.softworks.ootpscheduler.structure.Team

public class Game {
    Day day
    int time
    Team home
    Team away
    SeriesType type
    Series parent
}
