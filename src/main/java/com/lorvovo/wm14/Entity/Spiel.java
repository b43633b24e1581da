/*
 * Models one match: two team names, venue, date, goals, group, a player's tipped scores and the
 * points awarded, plus lookups keyed by German team names. Both constructors fill five
 * per-language dictionaries up front, so getDisplayName and getCompleteDictionary can read them at
 * any time afterwards. Both methods read the device language from the default Locale on each call.
 * They pick the German, Spanish, Portuguese or French map, and the English map for any other
 * language. getFlagge maps the same German names to flag drawables and ignores the locale.
 */
package com.lorvovo.wm14.Entity;

import com.lorvovo.wm14.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Setters store values as given without checks; apart from the dictionaries, fields stay at Java
 * defaults (null strings, zero ints) until set.
 */
public class Spiel {
	private int id;
	private String mannschaftName1;
	private String mannschaftName2;
	private String austragungsOrt;
	private String spielDatum;
	private int toreM1;
	private int toreM2;
	private String gruppe;
	/**
	 * One translation map per language, each keyed by the German team name used in
	 * mannschaftName1/2 and getFlagge and holding the name to show; each map is rebuilt from
	 * scratch by its init method.
	 */
	private HashMap<String, String> hmDE;
	private HashMap<String, String> hmFR;
	private HashMap<String, String> hmPT;
	private HashMap<String, String> hmES;
	private HashMap<String, String> hmEN;

	/**
	 * Overwritten by every getDisplayName call, so it holds the last name looked up, whichever
	 * team that was.
	 */
	private String displayName;

	/**
	 * Tipped goals are kept as strings, unlike the int goal fields toreM1 and toreM2.
	 */
	private String playerTippMannschaft1;
	private String playerTippMannschaft2;
	private String pointsForResult;

	/**
	 * Only the dictionaries are built here; id, names, venue, date, goals and group keep their
	 * defaults until setters run.
	 */
	public Spiel() {
		initDicitonary();
	}

	public Spiel(String name1, String name2, String austragungsOrt,
			String spielDatum) {
		this.mannschaftName1 = name1;
		this.mannschaftName2 = name2;
		this.austragungsOrt = austragungsOrt;
		this.spielDatum = spielDatum;
		// Dictionaries must exist before getDisplayName or getCompleteDictionary runs, or their
		// map lookups would hit null fields.
		initDicitonary();
	}

	public String getPointsForResult() {
		return pointsForResult;
	}

	public void setPointsForResult(String pointsForResult) {
		this.pointsForResult = pointsForResult;
	}

	public String getMannschaftName1() {
		return mannschaftName1;
	}

	public void setMannschaftName1(String mannschaftName1) {
		this.mannschaftName1 = mannschaftName1;
	}

	public String getMannschaftName2() {
		return mannschaftName2;
	}

	public void setMannschaftName2(String mannschaftName2) {
		this.mannschaftName2 = mannschaftName2;
	}

	public String getAustragungsOrt() {
		return austragungsOrt;
	}

	public void setAustragungsOrt(String austragungsOrt) {
		this.austragungsOrt = austragungsOrt;
	}

	public String getSpielDatum() {
		return spielDatum;
	}

	public void setSpielDatum(String spielDatum) {
		this.spielDatum = spielDatum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setToreM1(int tore) {
		this.toreM1 = tore;
	}

	public void setToreM2(int tore) {
		this.toreM2 = tore;
	}

	public int getToreM1() {
		return this.toreM1;
	}

	public int getToreM2() {
		return this.toreM2;
	}

	public void setGruppe(String gruppe) {
		this.gruppe = gruppe;
	}

	public String getGruppe() {
		return this.gruppe;
	}

	public String getPlayerTippMannschaft1() {
		return playerTippMannschaft1;
	}

	public String getPlayerTippMannschaft2() {
		return playerTippMannschaft2;
	}

	public void setPlayerTippMannschaft1(String playerTippMannschaft1) {
		this.playerTippMannschaft1 = playerTippMannschaft1;
	}

	public void setPlayerTippMannschaft2(String playerTippMannschaft2) {
		this.playerTippMannschaft2 = playerTippMannschaft2;
	}

	/**
	 * 
	 * @param name
	 *            Mannschaftsname
	 * @return Ruft anhand des Mannschaftsnamens die Flagge ab
	 */
	public int getFlagge(String name) {
		int flagge = R.drawable.southkorea;
		// Matching uses exact String.equals, so case and spelling must match the German keys, and
		// a null name throws NullPointerException. Only the Korea branch trims, so both "Korea
		// Republik" and " Korea " resolve to the same flag. Any other name, such as "Wales", falls
		// through to default_flag.
		if (name.equals("Deutschland"))
			flagge = R.drawable.germany;
		else if (name.equals("Brasilien"))
			flagge = R.drawable.brazil;
		else if (name.equals("Kroatien"))
			flagge = R.drawable.croatia;
		else if (name.equals("Kamerun"))
			flagge = R.drawable.cameroon;
		else if (name.equals("Mexiko"))
			flagge = R.drawable.mexico;
		else if (name.equals("Spanien"))
			flagge = R.drawable.spain;
		else if (name.equals("Niederlande"))
			flagge = R.drawable.netherlands;
		else if (name.equals("Chile"))
			flagge = R.drawable.chile;
		else if (name.equals("Kolumbien"))
			flagge = R.drawable.colombia;
		else if (name.equals("Griechenland"))
			flagge = R.drawable.greece;
		else if (name.equals("Elfenbeinkueste"))
			flagge = R.drawable.elfenbeinkueste;
		else if (name.equals("Japan"))
			flagge = R.drawable.japan;
		else if (name.equals("Australien"))
			flagge = R.drawable.australia;
		else if (name.equals("Uruguay"))
			flagge = R.drawable.uruguay;
		else if (name.equals("Costa Rica"))
			flagge = R.drawable.costarica;
		else if (name.equals("England"))
			flagge = R.drawable.england;
		else if (name.equals("Italien"))
			flagge = R.drawable.italy;
		else if (name.equals("Schweiz"))
			flagge = R.drawable.switzerland;
		else if (name.equals("Ecuador"))
			flagge = R.drawable.ecuador;
		else if (name.equals("Frankreich"))
			flagge = R.drawable.france;
		else if (name.equals("Honduras"))
			flagge = R.drawable.honduras;
		else if (name.equals("Argentinien"))
			flagge = R.drawable.argentina;
		else if (name.equals("Bosnien und Herzegowina"))
			flagge = R.drawable.bosniaherzegovina;
		else if (name.equals("Iran"))
			flagge = R.drawable.iran;
		else if (name.equals("Nigeria"))
			flagge = R.drawable.nigeria;
		else if (name.equals("Portugal"))
			flagge = R.drawable.portugal;
		else if (name.equals("Ghana"))
			flagge = R.drawable.ghana;
		else if (name.equals("USA"))
			flagge = R.drawable.usa;
		else if (name.equals("Belgien"))
			flagge = R.drawable.belgium;
		else if (name.equals("Algerien"))
			flagge = R.drawable.algeria;
		else if (name.equals("Russland"))
			flagge = R.drawable.russia;
		else if (name.equals("Korea Republik")
				|| name.trim().equals("Korea"))
			flagge = R.drawable.southkorea;
		else
			flagge = R.drawable.default_flag;

		// Result is a drawable resource id from R; for example, getFlagge("Chile") returns
		// R.drawable.chile.
		return flagge;

	}

	/**
	 * 
	 * @param name
	 *            Mannschaftsname
	 * @return Anzeigename der Mannschaft anhand der Gerätesprache
	 */
	public String getDisplayName(String name) {

		// HashMap.get returns null for a name missing from the chosen map; "Korea" is accepted by
		// getFlagge but has no dictionary key, so it yields null here.
		displayName = "";
		// getLanguage gives the lowercase ISO code of the current default locale; since it is read
		// on every call, a locale change takes effect on the next lookup.
		String language = Locale.getDefault().getLanguage();
		if (language.equals("de")) {
			displayName = hmDE.get(name);
		} else if (language.equals("es")) {
			displayName = hmES.get(name);
		} else if (language.equals("pt")) {
			displayName = hmPT.get(name);
		} else if (language.equals("fr")) {
			// With a French locale, getDisplayName("Deutschland") selects hmFR and returns
			// "Allemagne".
			displayName = hmFR.get(name);
		} else {
			// Fallback for every language other than de, es, pt and fr; an Italian locale ("it"),
			// for example, gets the English names.
			displayName = hmEN.get(name);
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Each init method assigns a new map, so calling it again discards any entries added through
	 * the map that getCompleteDictionary returned.
	 */
	public void initEnglishDictionary() {
		hmEN = new HashMap<String, String>();
		hmEN.put("Brasilien", "Brazil");
		hmEN.put("Kamerun", "Cameroon");
		hmEN.put("Kroatien", "Croatia");
		hmEN.put("Mexiko", "Mexico");
		hmEN.put("Spanien", "Spain");
		hmEN.put("Niederlande", "The Netherlands");
		hmEN.put("Chile", "Chile");
		hmEN.put("Kolumbien", "Colombia");
		hmEN.put("Griechenland", "Greece");
		hmEN.put("Elfenbeinkueste", "Côte d'Ivoire");
		hmEN.put("Japan", "Japan");
		hmEN.put("Uruguay", "Uruguay");
		hmEN.put("Costa Rica", "Costa Rica");
		hmEN.put("England", "England");
		hmEN.put("Italien", "Italy");
		hmEN.put("Schweiz", "Switzerland");
		hmEN.put("Ecuador", "Ecuador");
		hmEN.put("Frankreich", "France");
		hmEN.put("Honduras", "Honduras");
		hmEN.put("Argentinien", "Argentina");
		hmEN.put("Bosnien und Herzegowina", "Bosnia and Herzegovina");
		hmEN.put("Iran", "Iran");
		hmEN.put("Nigeria", "Nigeria");
		hmEN.put("Deutschland", "Germany");
		hmEN.put("Portugal", "Portugal");
		hmEN.put("Ghana", "Ghana");
		hmEN.put("USA", "USA");
		hmEN.put("Belgien", "Belgium");
		hmEN.put("Algerien", "Algeria");
		hmEN.put("Russland", "Russia");
		hmEN.put("Korea Republik", "Korea Republic");
		hmEN.put("Australien", "Australia");
	}

	/**
	 * Keys map to themselves, except "Elfenbeinkueste", which gains its umlaut as
	 * "Elfenbeinküste".
	 */
	public void initGermanDictionary() {
		hmDE = new HashMap<String, String>();
		hmDE.put("Brasilien", "Brasilien");
		hmDE.put("Kamerun", "Kamerun");
		hmDE.put("Kroatien", "Kroatien");
		hmDE.put("Mexiko", "Mexiko");
		hmDE.put("Spanien", "Spanien");
		hmDE.put("Niederlande", "Niederlande");
		hmDE.put("Chile", "Chile");
		hmDE.put("Kolumbien", "Kolumbien");
		hmDE.put("Griechenland", "Griechenland");
		hmDE.put("Elfenbeinkueste", "Elfenbeinküste");
		hmDE.put("Japan", "Japan");
		hmDE.put("Uruguay", "Uruguay");
		hmDE.put("Costa Rica", "Costa Rica");
		hmDE.put("England", "England");
		hmDE.put("Italien", "Italien");
		hmDE.put("Schweiz", "Schweiz");
		hmDE.put("Ecuador", "Ecuador");
		hmDE.put("Frankreich", "Frankreich");
		hmDE.put("Honduras", "Honduras");
		hmDE.put("Argentinien", "Argentinien");
		hmDE.put("Bosnien und Herzegowina", "Bosnien und Herzegowina");
		hmDE.put("Iran", "Iran");
		hmDE.put("Nigeria", "Nigeria");
		hmDE.put("Deutschland", "Deutschland");
		hmDE.put("Portugal", "Portugal");
		hmDE.put("Ghana", "Ghana");
		hmDE.put("USA", "USA");
		hmDE.put("Belgien", "Belgien");
		hmDE.put("Algerien", "Algerien");
		hmDE.put("Russland", "Russland");
		hmDE.put("Korea Republik", "Korea Republik");
		hmDE.put("Australien", "Australien");
		hmDE.put("Argentinien", "Argentinien");
	}

	/**
	 * Most French values differ from their keys, so callers must pass the German key, never a name
	 * already shown on screen.
	 */
	public void initFrenchDictionary() {
		hmFR = new HashMap<String, String>();
		hmFR.put("Brasilien", "Brésil");
		hmFR.put("Kamerun", "Cameroun");
		hmFR.put("Kroatien", "Croatie");
		hmFR.put("Mexiko", "Mexique");
		hmFR.put("Spanien", "Espagne");
		hmFR.put("Niederlande", "Pays-Bas");
		hmFR.put("Chile", "Chili");
		hmFR.put("Kolumbien", "Colombie");
		hmFR.put("Griechenland", "Grece");
		hmFR.put("Elfenbeinkueste", "Côte-d'Ivoire");
		hmFR.put("Japan", "Japon");
		hmFR.put("Uruguay", "Uruguay");
		hmFR.put("Costa Rica", "Costa Rica");
		hmFR.put("England", "Angleterre");
		hmFR.put("Italien", "Italie");
		hmFR.put("Schweiz", "Suisse");
		hmFR.put("Ecuador", "Equateur");
		hmFR.put("Frankreich", "France");
		hmFR.put("Honduras", "Honduras");
		hmFR.put("Argentinien", "Argentine");
		hmFR.put("Bosnien und Herzegowina", "Bosnie-Herzégovine");
		hmFR.put("Iran", "Iran");
		hmFR.put("Nigeria", "Nigeria");
		hmFR.put("Deutschland", "Allemagne");
		hmFR.put("Portugal", "Portugal");
		hmFR.put("Ghana", "Ghana");
		hmFR.put("USA", "USA");
		hmFR.put("Belgien", "Belgique");
		hmFR.put("Algerien", "Algérie");
		hmFR.put("Russland", "Russie");
		hmFR.put("Korea Republik", "République de Corée");
		hmFR.put("Australien", "Australie");
	}

	/**
	 * Portuguese names under the same 32 German keys as the other maps.
	 */
	public void initPortugalDictionary() {
		hmPT = new HashMap<String, String>();
		hmPT.put("Brasilien", "Brasil");
		hmPT.put("Kamerun", "Camaroes ");
		hmPT.put("Kroatien", "Croácia");
		hmPT.put("Mexiko", "México");
		hmPT.put("Spanien", "Espanha");
		hmPT.put("Niederlande", "Holanda");
		hmPT.put("Chile", "Chile");
		hmPT.put("Kolumbien", "Colômbia");
		hmPT.put("Griechenland", "Grécia");
		hmPT.put("Elfenbeinkueste", "Costa do Marfim");
		hmPT.put("Japan", "Japao");
		hmPT.put("Uruguay", "Urugui");
		hmPT.put("Costa Rica", "Costa Rica");
		hmPT.put("England", "Inglaterra");
		hmPT.put("Italien", "Itália");
		hmPT.put("Schweiz", "Suíça");
		hmPT.put("Ecuador", "Equador");
		hmPT.put("Frankreich", "França");
		hmPT.put("Honduras", "Honduras");
		hmPT.put("Argentinien", "Argentina");
		hmPT.put("Bosnien und Herzegowina", "Bósnia e Herzegovina");
		hmPT.put("Iran", "Ira");
		hmPT.put("Nigeria", "Nigéria");
		hmPT.put("Deutschland", "Alemanha");
		hmPT.put("Portugal", "Portugal");
		hmPT.put("Ghana", "Gana");
		hmPT.put("USA", "EUA");
		hmPT.put("Belgien", "Bélgica");
		hmPT.put("Algerien", "Argélia");
		hmPT.put("Russland", "Rússia");
		hmPT.put("Korea Republik", "Coreia do Sul");
		hmPT.put("Australien", "Austrália");
	}

	/**
	 * Spanish names under the same German keys; lookups go through getDisplayName with language
	 * code "es".
	 */
	public void initSpainDictionary() {
		hmES = new HashMap<String, String>();
		hmES.put("Brasilien", "Brasil");
		hmES.put("Kamerun", "Camerún");
		hmES.put("Kroatien", "Croacia");
		hmES.put("Mexiko", "México");
		hmES.put("Spanien", "España");
		hmES.put("Niederlande", "Holanda");
		hmES.put("Chile", "Chile");
		hmES.put("Kolumbien", "Colombia");
		hmES.put("Griechenland", "Grecia");
		hmES.put("Elfenbeinkueste", "Costa de Marfil");
		hmES.put("Japan", "Jap—n");
		hmES.put("Uruguay", "Uruguay");
		hmES.put("Costa Rica", "Costa Rica");
		hmES.put("England", "Inglaterra");
		hmES.put("Italien", "Italia");
		hmES.put("Schweiz", "Suiza");
		hmES.put("Ecuador", "Ecuador");
		hmES.put("Frankreich", "Francia");
		hmES.put("Honduras", "Honduras");
		hmES.put("Argentinien", "Argentina");
		hmES.put("Bosnien und Herzegowina", "Bosnia y Herzegovina");
		hmES.put("Iran", "Irán");
		hmES.put("Nigeria", "Nigeria");
		hmES.put("Deutschland", "Alemania");
		hmES.put("Portugal", "Portugal");
		hmES.put("Ghana", "Ghana");
		hmES.put("USA", "EEUU");
		hmES.put("Belgien", "Bélgica");
		hmES.put("Algerien", "Argelia");
		hmES.put("Russland", "Rusia");
		hmES.put("Korea Republik", "República de Corea");
		hmES.put("Australien", "Australia");
	}

	/**
	 * Each call fills only its own field, so the order of the five calls does not affect the
	 * result.
	 */
	public void initDicitonary() {
		initGermanDictionary();
		initEnglishDictionary();
		initFrenchDictionary();
		initPortugalDictionary();
		initSpainDictionary();

	}

	/**
	 * 
	 * @return Liefert die Vakbelle für die jeweilige Sprache des Nutzers, wenn
	 *         es fremdsprachig wäre liefer Englisch
	 */
	public HashMap<String, String> getCompleteDictionary() {
		// Uses the same language rule as getDisplayName, but returns the whole map.
		HashMap<String, String> hmFinal;
		String language = Locale.getDefault().getLanguage();
		if (language.equals("de")) {
			hmFinal = hmDE;
		} else if (language.equals("es")) {
			hmFinal = hmES;
		} else if (language.equals("pt")) {
			hmFinal = hmPT;
		} else if (language.equals("fr")) {
			hmFinal = hmFR;
		} else {
			hmFinal = hmEN;
		}
		// The live field is returned, not a copy, so changes made by the caller alter what later
		// getDisplayName calls on this instance return.
		return hmFinal;

	}
}
