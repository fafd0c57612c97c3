/*
 * The kind of opponent a series is played against. Pools start UNSET, and ALLSTAR marks the
 * all-star game, which no team files among its series.
 */
package com.garlalix.softworks.ootpscheduler.elements

public enum SeriesType {
    DIVISIONAL, SUBLEAGUE, INTERLEAGUE, ALLSTAR, UNSET
}
