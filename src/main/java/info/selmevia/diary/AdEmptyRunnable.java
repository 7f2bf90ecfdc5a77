/*
 * Runnable that holds an ad host activity; its run method takes no action.
 */
package info.selmevia.diary;

class AdEmptyRunnable implements Runnable {
    final AdHostActivity host;
    AdEmptyRunnable(AdHostActivity argument) { this.host = argument; }

    public void run() {
    }
}
