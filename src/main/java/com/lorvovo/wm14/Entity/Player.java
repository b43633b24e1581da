package com.lorvovo.wm14.Entity;

public class Player implements Comparable<Player> {

	private String groupAdmin;
	public String getAdmin() {
		return groupAdmin;
	}

	public void setAdmin(String isAdmin) {
		this.groupAdmin = isAdmin;
	}

	@Override
	public int compareTo(Player n) {
		return (punkte < n.punkte ? 1 : (punkte > n.punkte ? -1 : 0));
	}

	private int punkte, userBets;
	private String username;

	public Player(String gruppe, int punkte, int getuserBets) {
		this.username = gruppe;
		this.punkte = punkte;
		this.userBets = getuserBets;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String gruppe) {
		this.username = gruppe;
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
