/*
 * Computes the two solar terms that fall in a given month of a given year. A closed-form
 * approximation gives each term as a fractional day count within the year. For month M, the terms
 * numbered 2M-1 and 2M are each turned into a calendar day plus hour and minute, and paired with
 * their name from the 24-entry table.
 */
package info.selmevia.diary;

import com.android.lock.LockUtils;

import java.util.Date;

public class SolarTermCalculator {

    public static SolarTerm[] getSolarTerms(int Y, int M) throws Exception{
        SolarTerm terms[] = new SolarTerm[2];
        // For example, M=3 gives m=6, so terms 5 and 6 are computed and stored at indexes 0 and 1
        // of the result.
        int m = M * 2;

        for (int i = m - 1; i <= m; i++) { //Get two middle time of current month
            SolarTerm term = new SolarTerm();
            double y = Y;
            double yc = Y - 100;
            double n = i;
            double angle = 0.0003D * y - 0.372781384D - 0.2617913325D * n;

            // Subtracting the Julian day number for day 0 of January leaves a day count within
            // year Y. Its fractional part is the time of day.
            double jdNumber = 15.218427D * n
                    + (365.2423112D - 6.4E-14D * yc * yc - yc * 3.047E-8D) * y
                    + 1.72105071301E6
                    + (1.048994D - 2.583E-5D * y)
                    * (Math.sin(angle) * 1.945D - Math.sin(angle * 2D) * 0.01206D)
                    + Math.sin(y * 2.313908653D - 0.439822951D - 3.0443D * n) * -0.0018D
                    - LockUtils.julianDayNumber(Y, 1, 0)
                    - 1.721425E6;

            // walk through the months until the remaining day count fits
            double dayCount = Math.floor(jdNumber);
            // Subtracts the length of each month, taken as the difference of dayOfYear at
            // consecutive month starts, until the rest fits. Month 12 always stops the walk.
            int month = 1;
            for (; month <= 12; month++) {
                double days = LockUtils.dayOfYear(Y, month + 1, 1)
                            - LockUtils.dayOfYear(Y, month, 1);
                if (dayCount <= days || month == 12) {
                    break;
                }
                dayCount -= days;
            }
            double monthDay = month * 100 + dayCount;

            // A fraction of 0.75 gives hour 18 and minute 0. A fraction of 0.5104 gives 12.2496
            // hours, so hour 12 and minute 14.
            int hour = (int) Math.floor((jdNumber - Math.floor(jdNumber)) * 24D);
            int minute = (int) Math.floor(((jdNumber - Math.floor(jdNumber)) * 24D - hour) * 60D);
            int termMonth = (int) Math.ceil(n / 2D);

            // Only the day part of monthDay is kept. The Date's month comes from termMonth; for
            // example, term 5 gives ceil(2.5)=3.
            int day = (int) monthDay % 100;
            // The deprecated Date constructor takes years since 1900 and a zero-based month, and
            // uses the default time zone.
            term.date = new Date(Y - 1900, termMonth - 1, day, hour, minute, 0);
            term.termName = termNames[i - 1];
            terms[i - m + 1] = term;
        }
        return terms;
    }

    /**
     * Names are indexed by term number minus one, so index 0 holds term 1 and index 23 holds term
     * 24.
     */
    private static final String[] termNames = {
            "\u5C0F\u5BD2", "\u5927\u5BD2", "\u7ACB\u6625", "\u96E8\u6C34", "\u60CA\u86F0",
            "\u6625\u5206", "\u6E05\u660E", "\u8C37\u96E8", "\u7ACB\u590F", "\u5C0F\u6EE1",
            "\u8292\u79CD", "\u590F\u81F3", "\u5C0F\u6691", "\u5927\u6691", "\u7ACB\u79CB",
            "\u5904\u6691", "\u767D\u9732", "\u79CB\u5206", "\u5BD2\u9732", "\u971C\u964D",
            "\u7ACB\u51AC", "\u5C0F\u96EA", "\u5927\u96EA", "\u51AC\u81F3"};
}
