/*
 * Converts strings between simplified and traditional Chinese through ChineseVariant, and keeps
 * each result in a static table per direction. Each call stores the given context in the static
 * field before converting. On any exception the input is returned unchanged and nothing is cached.
 * A null string, which Hashtable rejects, therefore comes back as null.
 */
package info.selmevia.diary.charconv;

import android.content.Context;

import java.util.Hashtable;

public class ChineseConverter {
    public static Hashtable <String, String> simplifiedCache = new Hashtable <String, String>();
    public static Hashtable <String, String> traditionalCache = new Hashtable <String, String>();
    public static Context context;

    public static String toSimplified(Context context, String str) {
        try {
            // A hit skips conversion; the key is the whole input string, so a string that differs
            // by one character is converted again.
            if (simplifiedCache.containsKey(str)) {
                return simplifiedCache.get(str);
            }

            ChineseConverter.context = context;
            String result = ChineseVariant.SIMPLIFIED.convert(str);
            simplifiedCache.put(str, result);
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return str;
        }
    }

    public static String toTraditional(Context context, String str) {
        try {
            if (traditionalCache.containsKey(str)) {
                return traditionalCache.get(str);
            }

            ChineseConverter.context = context;
            String result = ChineseVariant.TRADITIONAL.convert(str);
            traditionalCache.put(str, result);
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return str;
        }
    }
}
