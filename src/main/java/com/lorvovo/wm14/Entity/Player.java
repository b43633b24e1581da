/*
 * Holds one group member's name, points, bet count and admin marker, with a natural order that
 * puts the highest points first.
 */
package com.lorvovo.wm14.Entity;

public class Player implements Comparable<Player> {

	/**
	 * Kept exactly as the string received; PlayerRanking fills it from each element's "groupAdmin"
	 * field.
	 */
	private String groupAdmin;
	public String getAdmin() {
		return groupAdmin;
	}

	public void setAdmin(String groupAdmin) {
		this.groupAdmin = groupAdmin;
	}

	@Override
	public int compareTo(Player n) {
		// Reversed comparison: 12 points against 7 returns -1, so 12 sorts first; equal points
		// return 0, and Collections.sort, being stable, then keeps the server's order.
		return (punkte < n.punkte ? 1 : (punkte > n.punkte ? -1 : 0));
	}

	private int punkte, userBets;
	private String username;

	/**
	 * The admin marker stays null until setAdmin is called.
	 */
	public Player(String username, int punkte, int userBets) {
		this.username = username;
		this.punkte = punkte;
		this.userBets = userBets;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getPunkte() {
		return punkte;
	}

	public void setPunkte(int punkte) {
		this.punkte = punkte;
	}

	public int getUserBets() {
		return userBets;
	}

	public void setUserBets(int userBets) {
		this.userBets = userBets;
	}

}
