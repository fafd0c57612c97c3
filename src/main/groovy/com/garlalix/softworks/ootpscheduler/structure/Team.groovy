/*
 * Represents one team in the scheduler: its division, plus the series assigned to it, filed by
 * opponent in three maps split by series type. putSeries sends each series to the map for its
 * type, keyed by the other team, and the series queries and getOpponentTeams read back through
 * seriesByOpponent. The game queries keep no state: each call rescans the given Schedule through
 * getGames, then filters by home or away, opponent, pool or type. The two print methods write a
 * game listing and a home/away tally per type and opponent to standard output.
 */
package com.garlalix.softworks.ootpscheduler.structure

import com.garlalix.softworks.ootpscheduler.elements.Day
import com.garlalix.softworks.ootpscheduler.elements.Game
import com.garlalix.softworks.ootpscheduler.elements.Schedule
import com.garlalix.softworks.ootpscheduler.elements.Series
import com.garlalix.softworks.ootpscheduler.elements.SeriesType

class Team {
	
	int id
	
	Division division
	String name
	
	public List<Game> schedule = []
	
	/**
	 * withDefault returns an empty list for an unseen team and stores it, so `map[team] += s` in
	 * the add methods works for a team's first series.
	 */
	public Map<Team, List<Series>> seriesByDivisionalOpponent = [:].withDefault{key -> return []}
	public Map<Team, List<Series>> seriesBySubleagueOpponent = [:].withDefault{key -> return []}
	public Map<Team, List<Series>> seriesByInterleagueOpponent = [:].withDefault{key -> return []}
	
	/**
	 * Holds the same three map objects, not copies, so series added through putSeries show up
	 * here; assigning a new map to one of the three fields would leave this list pointing at the
	 * old one.
	 */
	public List<Map<Team, List<Series>>> seriesByOpponent = [seriesByDivisionalOpponent, seriesBySubleagueOpponent, seriesByInterleagueOpponent]

	Team() {
		
	}
	
	/**
	 * Registers with the division by assigning a new list, d.teams plus this, rather than
	 * appending in place; each construction adds one more entry.
	 */
	Team(Division d) {
		
		division = d
		
		d.teams = d.teams + this
		
	}
	
	/**
	 * Walks every day of the schedule in order, then that day's gamesToday, and keeps games where
	 * this team is home or away; `games + g` builds a new list on each match.
	 */
	List<Game> getGames(Schedule s) {
		
		List games = []
		
		for(Day d in s.getSchedule()) {
			
			for(Game g in d.gamesToday) {
			
				if(g.home == this || g.away == this) {
					
					games = games + g
					
				}
				
			}
			
		}
		
		return games
		
	}
	
	List<Game> getGamesAgainst(Schedule s, Team o) {
		
		List<Game> allGames = getGames(s)
		
		List<Game> games = []
		
		for(Game g in allGames) {
			
			if(g.home == o || g.away == o) {
				
				games = games + g
				
			}
			
		}
		
		return games

	}
	
	List<Game> getGamesAgainst(Schedule s, OpponentPool p) {
		
		List<Game> allGames = getGames(s)
		
		List<Game> games = []
		
		for(Game g in allGames) {
			
			// Both sides must be in the pool and the game type must equal the pool type; since
			// getGames already limits to this team's games, none match unless this team is in
			// p.teams.
			if(p.teams.contains(g.home) && p.teams.contains(g.away)) {
				
				if(p.type == g.type) {
					
					games = games + g
					
				}
				
			}
			
		}
		
		return games
		
	}
	
	List<Game> getHomeGamesAgainst(Schedule s, OpponentPool p) {
		
		// Both lists come from getGames on the same schedule, so the intersection keeps this
		// team's pool games where it is the home side.
		return getGamesAgainst(s, p).intersect(getHomeGames(s))
		
	}
	
	List<Game> getAwayGamesAgainst(Schedule s, OpponentPool p) {
		
		return getGamesAgainst(s, p).intersect(getAwayGames(s))
		
	}
	
	List<Game> getHomeGames(Schedule s) {
		
		List<Game> allGames = getGames(s)
		
		List<Game> games = []
		
		for(Game g in allGames) {
			
			if(g.home == this) {
				
				games = games + g
				
			}
			
		}
		
		return games
		
	}
	
	List<Game> getAwayGames(Schedule s) {
		
		List<Game> allGames = getGames(s)
		
		List<Game> games = []
		
		for(Game g in allGames) {
			
			if(g.away == this) {
				
				games = games + g
				
			}
			
		}
		
		return games

	}
	
	/**
	 * For example, with t DIVISIONAL this keeps only divisional home games against o; games of
	 * other types against o are dropped.
	 */
	List<Game> getHomeGamesAgainst(Schedule s, SeriesType t, Team o) {
		
		List<Game> unfiltered = getGamesAgainst(s, o).intersect(getHomeGames(s))
		List<Game> filtered = []
		
		for(Game g in unfiltered) {
			
			if(g.type == t) {
				
				filtered = filtered + g
				
			}
			
		}
		
		return filtered
		
	}
	
	List<Game> getAwayGamesAgainst(Schedule s, SeriesType t, Team o) {
		
		List<Game> unfiltered = getGamesAgainst(s, o).intersect(getAwayGames(s))
		List<Game> filtered = []
		
		for(Game g in unfiltered) {
			
			if(g.type == t) {
				
				filtered = filtered + g
				
			}
			
		}
		
		return filtered
		
	}
	
	/**
	 * A team filed in more than one of the three maps appears once per map here; the list is not
	 * deduplicated.
	 */
	List<Team> getOpponentTeams() {
		
		List<Team> teams = []
		
		for(Map opponentMap in seriesByOpponent) {
			
			for(e in opponentMap) {
				
				teams = teams + e.key
				
			}

		}
		
		return teams
		
	}
	
	List<Team> getOpponentTeams(SeriesType type) {
		
		// This is a Set because we can add duplicate teams
		Set<Team> teams = []
		
		for(Map opponentMap in seriesByOpponent) {
			
			for(e in opponentMap) {
				
				for(Series s in e.value) {
					
					if(s.type == type) {
					
						teams = teams + e.key
						// One matching series is enough to include the opponent, so the rest of
						// its series are skipped.
						break
						
					}
					
				}
				
			}

		}
		
		return new ArrayList(teams)
		
	}
	
	List<Series> getHomeSeriesAgainst(Schedule schedule, Team o) {
		
		List<Series> series = []
		
		for(Map opponentMap in seriesByOpponent) {
			
			for(e in opponentMap) {
				
				if(e.key == o) {
		
					for(Series s in e.value) {
						
						// Home side of a series is taken from its first game only; the schedule
						// argument is not consulted.
						if(s.games[0].home == this) {
							
							series = series + s
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return series
		
	}
	
	List<Series> getAwaySeriesAgainst(Schedule schedule, Team o) {
		
		List<Series> series = []
		
		for(Map opponentMap in seriesByOpponent) {
			
			for(e in opponentMap) {
				
				if(e.key == o) {
		
					for(Series s in e.value) {
						
						if(s.games[0].away == this) {
							
							series = series + s
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return series
		
	}
	
	void putSeries(Series s) {
		
		// A series whose type matches none of these cases is not stored anywhere.
		switch(s.type) {
			
			case SeriesType.DIVISIONAL:
				addDivisionalSeries(s)
				break
				
			case SeriesType.SUBLEAGUE:
				addSubleagueSeries(s)
				break
				
			case SeriesType.INTERLEAGUE:
				addInterleagueSeries(s)
				break
			
		}
		
	}
	
	private void addDivisionalSeries(Series s) {
		
		// The opponent is whichever side is not this team; if this team is neither t1 nor t2, t1
		// becomes the key.
		Team otherTeam = null
		
		if(s.t1 == this) {
			
			otherTeam = s.t2
			
		} else {
			
			otherTeam = s.t1
			
		}
		
		// Reads the list (creating an empty one on first use), then stores a new list with s
		// appended.
		seriesByDivisionalOpponent[otherTeam] += s
		
	}
	
	private void addSubleagueSeries(Series s) {
		
		Team otherTeam = null
		
		if(s.t1 == this) {
			
			otherTeam = s.t2
			
		} else {
			
			otherTeam = s.t1
			
		}
		
		seriesBySubleagueOpponent[otherTeam] += s
		
	}
	
	private void addInterleagueSeries(Series s) {
		
		Team otherTeam = null
		
		if(s.t1 == this) {
			
			otherTeam = s.t2
			
		} else {
			
			otherTeam = s.t1
			
		}
		
		seriesByInterleagueOpponent[otherTeam] += s
		
	}
	
	/**
	 * Results come divisional first, then subleague, then interleague, each in opponent insertion
	 * order.
	 */
	List<Series> getAllSeries() {
		
		List<Series> allSeries = []
		
		for(e in seriesByDivisionalOpponent) {
			allSeries.addAll(e.value)
		}
		
		for(e in seriesBySubleagueOpponent) {
			allSeries.addAll(e.value)
		}
		
		for(e in seriesByInterleagueOpponent) {
			allSeries.addAll(e.value)
		}

		return allSeries
		
	}
	
	List<Series> getAllSeriesAgainst(Team t) {
		
		List<Series> seriesAgainst = []
		
		for(e in seriesByDivisionalOpponent) {
			if(e.key == t) {
				seriesAgainst.addAll(e.value)
			}
		}
		
		for(e in seriesBySubleagueOpponent) {
			if(e.key == t) {
				seriesAgainst.addAll(e.value)
			}
		}
		
		for(e in seriesByInterleagueOpponent) {
			if(e.key == t) {
				seriesAgainst.addAll(e.value)
			}
		}

		return seriesAgainst
		
	}
	
	public String toString() {
		
		return "T${id}"
		
	}
	
	public void printSchedule(Schedule schedule) {
		
		for(Game g in getGames(schedule)) {
			
			boolean home = g.home == this
			// Equality with this decides home or away; the summary below compares ids instead.
			Team other = home ? g.away : g.home
			
			println "${g.day} ${this} ${home ? 'vs' : 'at'} ${other}   "
			
		}
		
		println ''
		
	}
	
	public void printScheduleSummary(Schedule schedule) {
		
		int homeGamesTotal = 0
		int awayGamesTotal = 0
		int divisionalHomeGames = 0
		int divisionalAwayGames = 0
		int subleagueHomeGames = 0
		int subleagueAwayGames = 0
		int interleagueHomeGames = 0
		int interleagueAwayGames = 0
		
		Map divisionalGamesByOpponentId = [:].withDefault{key -> return 0}
		Map divisionalHomeGamesByOpponentId = [:].withDefault{key -> return 0}
		Map divisionalAwayGamesByOpponentId = [:].withDefault{key -> return 0}
		
		Map subleagueGamesByOpponentId = [:].withDefault{key -> return 0}
		Map subleagueHomeGamesByOpponentId = [:].withDefault{key -> return 0}
		Map subleagueAwayGamesByOpponentId = [:].withDefault{key -> return 0}
		
		Map interleagueGamesByOpponentId = [:].withDefault{key -> return 0}
		Map interleagueHomeGamesByOpponentId = [:].withDefault{key -> return 0}
		Map interleagueAwayGamesByOpponentId = [:].withDefault{key -> return 0}
		
		for(Game g in getGames(schedule)) {
			
			// Games missing either team are left out of every count.
			if(g.home == null || g.away == null) {
				continue
			}
			
			boolean home = g.home.id == this.id
			Team opponent = home ? g.away : g.home
			
			if(home) {
				homeGamesTotal++
			} else {
				awayGamesTotal++
			}
			
			if(g.type == SeriesType.DIVISIONAL) {
				
				// The map defaults to 0, so ++ on a new opponent id stores 1.
				divisionalGamesByOpponentId[opponent.id]++
				
				if(home) {
					
					divisionalHomeGamesByOpponentId[opponent.id]++
					divisionalHomeGames++
					
				} else {
					
					divisionalAwayGamesByOpponentId[opponent.id]++
					divisionalAwayGames++
					
				}
				
			} else if(g.type == SeriesType.SUBLEAGUE) {
				
				subleagueGamesByOpponentId[opponent.id]++
				
				if(home) {
					
					subleagueHomeGamesByOpponentId[opponent.id]++
					subleagueHomeGames++
					
				} else {
					
					subleagueAwayGamesByOpponentId[opponent.id]++
					subleagueAwayGames++
					
				}
				
			} else if(g.type == SeriesType.INTERLEAGUE) {
				
				interleagueGamesByOpponentId[opponent.id]++
				
				if(home) {
					
					interleagueHomeGamesByOpponentId[opponent.id]++
					interleagueHomeGames++
					
				} else {
					
					interleagueAwayGamesByOpponentId[opponent.id]++
					interleagueAwayGames++
					
				}
				
			}
			
		}
		
		// For example, 81 home and 81 away games print "T5 schedule debug 162 games 81H/81A" for
		// id 5.
		println "T${id} schedule debug ${homeGamesTotal+awayGamesTotal} games ${homeGamesTotal}H/${awayGamesTotal}A"
		
		println "Divisional ${divisionalHomeGames+divisionalAwayGames} games ${divisionalHomeGames}H/${divisionalAwayGames}A"
		
		// Opponents print in the order first counted; an opponent met only away reads 0 from the
		// home map's default.
		for(e in divisionalGamesByOpponentId) {
			
			println "\tT${e.key} ${e.value} games ${divisionalHomeGamesByOpponentId[e.key]}H/${divisionalAwayGamesByOpponentId[e.key]}A"
			
		}
		
		println "Subleague ${subleagueHomeGames+subleagueAwayGames} games ${subleagueHomeGames}H/${subleagueAwayGames}A"
		
		for(e in subleagueGamesByOpponentId) {
			
			println "\tT${e.key} ${e.value} games ${subleagueHomeGamesByOpponentId[e.key]}H/${subleagueAwayGamesByOpponentId[e.key]}A"
			
		}
		
		println "Interleague ${interleagueHomeGames+interleagueAwayGames} games ${interleagueHomeGames}H/${interleagueAwayGames}A"
		
		for(e in interleagueGamesByOpponentId) {
			
			println "\tT${e.key} ${e.value} games ${interleagueHomeGamesByOpponentId[e.key]}H/${interleagueAwayGamesByOpponentId[e.key]}A"
			
		}
		
		println ''
		
	}
	
}
