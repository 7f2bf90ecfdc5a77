package info.selmevia.diary;

/**
 * Both indices start at 0. No ordering between them is enforced here.
 */
public class IndexRange {
    int startIndex = 0;
    int endIndex = 0;
}
