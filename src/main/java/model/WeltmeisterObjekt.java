/*
 * Both names are plain mutable fields with no checks. They are null until their setters run and
 * can be set independently of each other.
 */
package model;

/**
 * A team of the champion tip: its name in the user's language and its German name, which is the
 * key of Spiel's flags and dictionaries.
 */
public class WeltmeisterObjekt {

	private String teamName;
	private String deutscheTeamNamen;

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getDeutscheTeamNamen() {
		return deutscheTeamNamen;
	}

	public void setDeutscheTeamNamen(String deutscheTeamNamen) {
		this.deutscheTeamNamen = deutscheTeamNamen;
	}
}
