/*
 * Holds one mutable boolean, false until set, that can be shared by reference.
 */
package info.selmevia.diary;

public class FlagHolder {
    boolean flag = false;
}
