/*
 * Runnable that asks its host activity to show a banner ad in the adRelativeLayout container, with
 * no hidden callback.
 */
package info.selmevia.diary;

class AdBannerRunnable implements Runnable {
    final AdHostActivity host;
    AdBannerRunnable(AdHostActivity argument) { this.host = argument; }

    public void run() {
        this.host.showAd(this.host, R.id.adRelativeLayout, AdHostActivity.AdFormat.BANNER, null);
    }
}
