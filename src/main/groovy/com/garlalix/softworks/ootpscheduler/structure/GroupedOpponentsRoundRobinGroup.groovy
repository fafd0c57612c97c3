/*
 * Splits a pool's teams into two columns so that each round pairs teams from different divisions
 * or subleagues. The constructor groups teams into a map, then fills the columns either matched,
 * pairing groups of equal size left and right, or unmatched, alternating groups largest first and
 * then balancing the column lengths. Once a fill sets tookOver, rotate and getMatchups stop
 * deferring to RoundRobinGroup and use their own column logic.
 */
package com.garlalix.softworks.ootpscheduler.structure

import com.garlalix.softworks.ootpscheduler.elements.Game

import java.math.BigDecimal

class GroupedOpponentsRoundRobinGroup extends RoundRobinGroup {
	
	Map<Division,List<Team>> divisionMap = [:].withDefault { k -> [] }
	Map<Subleague,List<Team>> subleagueMap = [:].withDefault { k -> [] }
	Map<TeamsContainer,List<Team>> activeMap
	
	Type type
	
	boolean tookOver
	
	
	public GroupedOpponentsRoundRobinGroup(Type type, OpponentPool pool, 
		BigDecimal categoryCycleTime, boolean matchedMode) throws Throwable {
		
		// Basic stuff
		
		super(pool, categoryCycleTime)
		this.type = type
		
		// Build the maps
		
		if (type == Type.SUBLEAGUE) {
			for (Team t : pool.teams) {
				divisionMap[t.division].add(t)
			}
			// A SUBLEAGUE type groups teams by division; any other type groups them by their
			// division's subleague.
			activeMap = divisionMap
		}
		else {
			for (Team t : pool.teams) {
				subleagueMap[t.division.subleague].add(t)
			}
			activeMap = subleagueMap
		}
		
		boolean perfectPoolPossible = false
		boolean allEven = true
		
		// Matched filling is chosen only if the number of groups and the count of groups at each
		// size are both even. For example, sizes 5,5,4,4 qualify, while 5,5,5,4 fail.
		if (activeMap.size() % 2 == 0) {
			Map entitiesBySize = getElementsBySize()
			entitiesBySize.each { k, v ->
				if (allEven) {
					allEven = (v.size() % 2 == 0)
				}
			}
		
			if (allEven) {
				perfectPoolPossible = true
			}
		}
		
		// An odd pool can never be matched, so matchedMode does not force it.
		if ((matchedMode && pool.size() % 2 == 0) || perfectPoolPossible) {
			fillColumnsMatched()
		}
		else {
			fillColumnsUnmatched()
		}
	}
	
	/**
	 * Maps each team count to the group keys of that size. For example, two 5-team divisions give
	 * 5 -> [both].
	 */
	private Map<Integer,List<TeamsContainer>> getElementsBySize() {
		Map entitiesBySize = [:].withDefault { k -> [] }
		activeMap.each { k, v ->
			entitiesBySize[v.size()] = entitiesBySize[v.size()] + k
		}
		return entitiesBySize
	}
	
	// The goal is to keep divisions / subleagues split evenly by alternating their
	// subgroups and putting them in columns so games against them are guaranteed
	
	private void fillColumnsMatched() throws Throwable {
		tookOver = true
		
		rightColumn.clear()
		leftColumn.clear()
		
		Map entitiesBySize = getElementsBySize()
		
		// Split each group of equally sized entities between the columns
		
		entitiesBySize.each { k, v ->
			for (int i = 0; i < v.size(); i += 2) {
				// Takes groups two at a time, relying on an even count at each size. The
				// constructor checks this unless matchedMode forces the call.
				leftColumn.addAll(activeMap[v[i]])
				rightColumn.addAll(activeMap[v[i+1]])
			}
		}
	}
	
	// The AL East wrapping into AL Central
	//
	//	Detroit		|	Chicago (BA)
	//	Cleveland	|	Kansas City (BA)
	//	Minnesota	|	Boston
	//  Chicago (BA)|	New York
	//	Kansas City	|	Baltimore
	//	Texas		|	Toronto
	//	Oakland
	//	Seattle
	
	private void fillColumnsUnmatched() throws Throwable {
		List listsBySize = [[]]
		
		activeMap.each { k, v ->
			listsBySize.add(v)
		}
		listsBySize.sort { a, b ->
			b.size() <=> a.size()
		}
		
		rightColumn.clear()
		leftColumn.clear()
		
		// Even indices go left and odd indices go right, so the largest group goes left and the
		// next largest goes right.
		for (int i = 0; i < listsBySize.size(); i++) {
			if (i % 2 == 0) {
				leftColumn.addAll(listsBySize[i])
			}
			else {
				rightColumn.addAll(listsBySize[i])
			}
		}
		
		// If it is even, the columns have to be balanced exactly
		
		if (pool.size() % 2 == 0) {
			tookOver = true
			
			// Moves trailing teams across until the lengths match. For example, 7 left and 5 right
			// become 6 and 6 after one move.
			while (leftColumn.size() > rightColumn.size()) {
				rightColumn.add(leftColumn.remove(leftColumn.size() - 1))
			}
			while (rightColumn.size() > leftColumn.size()) {
				leftColumn.add(rightColumn.remove(rightColumn.size() - 1))
			}
		}
		else {
			while (leftColumn.size() > rightColumn.size() + 1) {
				rightColumn.add(leftColumn.remove(leftColumn.size() - 1))
			}
			while (rightColumn.size() + 1 > leftColumn.size()) {
				leftColumn.add(rightColumn.remove(rightColumn.size() - 1))
			}
		}
	}
	
	public void rotate() {
		if (!tookOver) {
			super.rotate()
		}
		else {
			// The home side flips every round. For even pools, the right column also shifts by one
			// while the left column stays fixed, so each left team meets the next right team.
			rightHome = !rightHome
			if (pool.size() % 2 == 0) {
				rightColumn.add(rightColumn.remove(0))
			}
		}
	}
	
	public List<Game> getMatchups() {
		if (!tookOver) {
			return super.getMatchups()
		}
		else {
			List games = []
			if (pool.size() % 2 == 0) {
				// Pairs equal indices of the two columns, and rightHome picks which side hosts.
				for (int i = 0; i < rightColumn.size(); i++) {
					Game g = new Game()
					if (rightHome) {
						g.home = rightColumn[i]
						g.away = leftColumn[i]
					}
					else {
						g.home = leftColumn[i]
						g.away = rightColumn[i]
					}
					games += g
				}
			}
			return games
		}
	}
}
