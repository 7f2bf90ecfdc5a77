/*
 * Holds one computed solar term: its date and time, and its name.
 */
package info.selmevia.diary;

import java.util.Date;

public class SolarTerm {
	Date date;
	String termName;
}
