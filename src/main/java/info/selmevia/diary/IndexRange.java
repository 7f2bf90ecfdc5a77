package info.selmevia.diary;

/**
 * A month of the month pager: month runs from 1 to 12, year is the full year.
 */
public class IndexRange {
    int month = 0;
    int year = 0;
}
