/*
 * Base activity that gates ad display on network, GDPR consent and age, then loads AppLovin
 * banners, MRECs or interstitials. checkConsent stores its callbacks and options in fields before
 * asking the GDPR library, whose callbacks read them back and hand them to GdprConsentHelper, and
 * showing the dialog sets the shared consentDialogPending flag. showAd reads that shared consent
 * state plus AppSettings to set AppLovin privacy flags, then chooses between initAdSdk (MAX
 * mediation) and BannerSdkInitListener (a plain AppLovin banner). Both paths keep their views in
 * fields so the lifecycle methods can resume, pause and destroy them, and dismissing an
 * interstitial runs the callback last passed to showAd.
 */
package info.selmevia.diary;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class AdHostActivity extends AppCompatActivity  implements GDPR.IGDPRCallback {

    /**
     * personalizedAds and fromSettings hold checkConsent's arguments until the GDPR library calls
     * onConsentInfoUpdate, which forwards them to GdprConsentHelper.
     */
    private boolean personalizedAds = true;
    private boolean fromSettings = false;
    /**
     * Built in checkConsent and passed on by both GDPR callbacks, so it must be assigned before
     * the library can call back.
     */
    private GDPRSetup gdprSetup;
    /**
     * Kept from the latest checkConsent call; the update-consent menu path stores null for both.
     */
    private Runnable successCallback, failureCallback;
    /**
     * Plain AppLovin banner assigned by BannerSdkInitListener on the no-consent path;
     * package-visible so that listener can set it.
     */
    AppLovinAdView bannerAdView = null;
    /**
     * MAX banner or MREC created by initAdSdk, replaced on each banner or MREC initialization.
     */
    private MaxAdView maxBannerView = null;
    /**
     * Created by initAdSdk for the INTER format and shown as soon as it loads.
     */
    private MaxInterstitialAd interstitialAd = null;
    enum AdFormat {BANNER, MREC, INTER}

    /**
     * Set at the start of every showAd call and run when an interstitial is hidden.
     */
    private Runnable adHiddenCallback = null;

    /**
     * Each flag is set once onCreateOptionsMenu finds its item and is never reset;
     * onOptionsItemSelected acts on update_consent only if either flag is true.
     */
    private boolean debugMenuFound = false;
    private boolean consentMenuFound = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Either view may still be null if no ad was initialized, so each is resumed on its own.
        try {
            if (maxBannerView != null)  {
                maxBannerView.startAutoRefresh();
            }

            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        } catch (Exception e)  { }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the MAX banner from refreshing while the activity is not in the foreground;
        // onResume restarts it.
        try {
            if (maxBannerView != null)  {
                maxBannerView.stopAutoRefresh();
            }

            if (bannerAdView != null) {
                bannerAdView.pause();
            }
        } catch (Exception e)  {  }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases whichever ad views were created; both fields stay null when showAd never
        // reached initialization.
        try {
            if (maxBannerView != null)  {
                maxBannerView.stopAutoRefresh();
                maxBannerView.destroy();
            }

            if (bannerAdView != null) {
                bannerAdView.destroy();
            }
        } catch (Exception e)  {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only records whether the inflated menu contains the debugger and update-consent items;
        // the menu itself is not changed.
        if (menu != null) {
            MenuItem debugger = menu.findItem(R.id.action_debugger);
            MenuItem updateConsent = menu.findItem(R.id.update_consent);

            if (debugger != null) {
                debugMenuFound = true;
            }

            if (updateConsent != null) {
                consentMenuFound = true;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The update-consent item is only made visible here, never hidden, and only after the
        // consent flow has started and the stored location is in the EEA, unknown or undefined. A
        // location outside the EEA leaves the item as it was inflated.
        if (consentMenuFound && GdprConsentHelper.consentFlowStarted) {
            if (menu != null) {
                try {
                    GDPRConsentState consent = GDPR.getInstance().getConsentState();
                    if (consent != null) {
                        GDPRLocation location = consent.getLocation();
                        if (location != null && (location == GDPRLocation.IN_EAA_OR_UNKNOWN || location == GDPRLocation.UNDEFINED)) {
                            MenuItem updateConsent = menu.findItem(R.id.update_consent);
                            if (updateConsent != null) {
                                updateConsent.setVisible(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs the callback last stored by showAd; it is called from the interstitial's onAdHidden,
     * and an exception thrown by the callback is logged rather than propagated.
     */
    public void runAdHiddenCallback() {
        try {
            if (adHiddenCallback != null) {
                adHiddenCallback.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the callbacks and options in fields before starting the check, because the GDPR
     * library answers through onConsentInfoUpdate or onConsentNeedsToBeRequested, which read them
     * back. If an exception is thrown, it is logged and neither callback is run.
     */
    protected void checkConsent(Context context,
                                Runnable successCallback, Runnable failureCallback,
                                boolean allowPersonalizedAds, boolean isFromSettings) {

        try {
            Log.d("mydiary", "*** STATE check...");

            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
            this.personalizedAds = allowPersonalizedAds;
            this.fromSettings = isFromSettings;

            GDPR gdpr = GDPR.getInstance();
            gdpr.init(this);

            String privacyPolicyUrl = context.getString(R.string.privacy_policy_url);
            // gdprSetup is assigned before checkIfNeedsToBeShown so that the library callbacks
            // receive this call's setup.
            gdprSetup = GdprConsentHelper.buildGdprSetup(privacyPolicyUrl);

            gdpr.checkIfNeedsToBeShown(this, gdprSetup);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("mydiary", "*** ERR: " + e.getMessage());
        }
    }

    /**
     * In portrait the container collapses to GONE. In landscape it stays INVISIBLE, keeping its
     * space, while the network is up, and collapses to GONE when offline.
     */
    public void hideAdLayout(int layoutViewId) {
        try {
            RelativeLayout adLayout = findViewById(layoutViewId);
            if (adLayout != null) {
                boolean isPortrait = DiaryUtils.isPortrait(AdHostActivity.this);

                if (isPortrait) {
                    adLayout.setVisibility(View.GONE);
                } else {
                    boolean isNetworkAvailable = DiaryUtils.isNetworkAvailable(AdHostActivity.this);
                    if (isNetworkAvailable) {
                        adLayout.setVisibility(View.INVISIBLE);
                    } else {
                        adLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 16 when AdSettings.countryCode is US or CA, and 18 otherwise, including when no code
     * is set. For example, CA gives 16, so a 17-year-old passes the age check; with GB the limit
     * is 18 and the same user fails.
     */
    private int getAdAgeLimit() {
        int maxAge = 18;

        try {
            if (!TextUtils.isEmpty(AdSettings.countryCode)) {
                if (AdSettings.countryCode.equals("US") || AdSettings.countryCode.equals("CA")) {
                    maxAge = 16;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxAge;
    }

    /**
     * Initializes the AppLovin SDK with MAX mediation and builds the requested ad only inside the
     * init callback. The callback captures context, adLayout and adFormat; adLayout may be null
     * for INTER because showAd checks it only for banner formats, and it is used only for those.
     */
    private void initAdSdk(Context context, RelativeLayout adLayout, AdFormat adFormat){
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.setMediationProvider( "max" );
        // Do-not-sell and test devices are set before initialization and set again inside the
        // callback.
        AppLovinPrivacySettings.setDoNotSell(true, context);
        AdSettings.setTestDevices(context);

        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                //load country code
                AdSettings.loadCountryCode(configuration);

                // loadCountryCode has already run by this point, even for a finishing activity,
                // but no ad view is created for one.
                if (AdHostActivity.this.isFinishing()) {
                    return;
                }

                //mute ads
                AdSettings.muteAds(context);
                AppLovinPrivacySettings.setDoNotSell(true, context);

                //set test device
                AdSettings.setTestDevices(context);

                // MREC is a fixed 300x250 dp box, while BANNER spans the parent width at 50 dp
                // high and asks for adaptive sizing when smallestScreenWidthDp is 600 or more. For
                // example, at density 2.0 the MREC is 600x500 px.
                if (adFormat == AdFormat.MREC) {
                    maxBannerView = new MaxAdView( "YOUR_MREC_AD_UNIT_ID", context );

                    int width = AppLovinSdkUtils.dpToPx(context, 300);
                    int height = AppLovinSdkUtils.dpToPx(context, 250);
                    maxBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                } else if (adFormat == AdFormat.BANNER) {
                    maxBannerView = new MaxAdView( "YOUR_BANNER_AD_UNIT_ID", context );
                    int height = AppLovinSdkUtils.dpToPx(context, 50);
                    maxBannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

                    // Optional: Set custom extra parameters
                    boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
                    if (isTablet) {
                        maxBannerView.setExtraParameter("adaptive_banner", "true");
                    }
                } else if (adFormat == AdFormat.INTER) {
                    // The interstitial is bound to this activity rather than to the passed
                    // context.
                    interstitialAd = new MaxInterstitialAd( "YOUR_INTERSTITIAL_AD_UNIT_ID", AdHostActivity.this );
                }

                if (adFormat == AdFormat.MREC || adFormat == AdFormat.BANNER) {
                    if (maxBannerView != null) {
                        // Alpha 00 makes the ad view's background fully transparent.
                        maxBannerView.setBackgroundColor(Color.parseColor("#00ffffff"));

                        maxBannerView.setListener(new MaxAdViewAdListener() {
                            @Override
                            public void onAdExpanded(MaxAd ad) {
                            }

                            @Override
                            public void onAdCollapsed(MaxAd ad) {
                            }

                            @Override
                            public void onAdLoaded(MaxAd ad) {
                            }

                            @Override
                            public void onAdDisplayed(MaxAd ad) {
                                // Hides the tvAdText label once a banner or MREC is actually
                                // displayed.
                                hideAdText(AdHostActivity.this);
                            }

                            @Override
                            public void onAdHidden(MaxAd ad) {
                            }

                            @Override
                            public void onAdClicked(MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(String adUnitId, MaxError error) {
                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            }
                        });


                        // Loading starts before the view is attached to the container, which
                        // showAd has already made visible.
                        maxBannerView.loadAd();
                        adLayout.addView(maxBannerView);
                    }
                } else if (adFormat == AdFormat.INTER) {
                    if (interstitialAd != null) {
                        interstitialAd.setListener(new MaxAdListener() {
                            @Override
                            public void onAdLoaded(final MaxAd ad) {
                                // Shows the interstitial right after it loads, so a showAd call
                                // with INTER needs no separate show step.
                                interstitialAd.showAd();
                            }

                            @Override
                            public void onAdDisplayed(MaxAd ad) {
                            }

                            @Override
                            public void onAdHidden(MaxAd ad) {
                                // Runs whichever callback showAd stored most recently at the
                                // moment the interstitial is dismissed.
                                runAdHiddenCallback();
                            }

                            @Override
                            public void onAdClicked(final MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                            }

                            @Override
                            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                            }
                        });

                        interstitialAd.loadAd();
                    }
                }
            }
        });
    }

    /**
     * Entry point for showing an ad of the given format in the RelativeLayout with adLayoutId;
     * callbackWhenHidden is used only by interstitials. It returns without loading when the
     * context is null, the activity is finishing, a banner container is missing, the network is
     * down or the GDPR flow has not finished.
     */
    public void showAd(final Context context,
                       int adLayoutId,
                       final AdFormat adFormat,
                       final Runnable callbackWhenHidden) {

        if (context == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // Stored before the remaining checks, so even a call that later returns early replaces the
        // previous hidden callback.
        adHiddenCallback = callbackWhenHidden;

        RelativeLayout adLayout = findViewById(adLayoutId);

        // Only the banner formats need the container; an interstitial may pass an id that resolves
        // to null.
        if (adFormat == AdFormat.BANNER || adFormat == AdFormat.MREC) {
            if (adLayout == null) {
                return;
            }

            adLayout.setVisibility(View.VISIBLE);
        }

        // GDPR counts as done only when the flow has started and no consent dialog is open.
        // Example: started true and pending true give false, so banners are hidden and nothing
        // loads.
        boolean gdprDone = GdprConsentHelper.consentFlowStarted && !GdprConsentHelper.consentDialogPending;
        boolean networkAvailable = DiaryUtils.isNetworkAvailable(context);

        if (!networkAvailable || !gdprDone) {
            if (adFormat == AdFormat.BANNER || adFormat == AdFormat.MREC) {
                hideAdLayout(adLayoutId);
            }
            return;
        }

        //age gating check
        if (AppSettings.outsideEea && AppSettings.hasBirthdateTimestamp()) {
            // Outside the EEA, a stored birthdate decides the age-restricted flag. An underage
            // user also has the shared consentAccepted forced to false, which then drives the
            // consent flag below.
            boolean enoughAge = AgeGateHelper.isOlderThanYears(getAdAgeLimit());
            if (enoughAge) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                GdprConsentHelper.consentAccepted = false;
            }
        }

        // Inside the EEA the age check applies only while consent is not accepted and a birthdate
        // is set; an underage result keeps consentAccepted false.
        if (!AppSettings.outsideEea && !GdprConsentHelper.consentAccepted && AppSettings.hasBirthdateSet()) {
            boolean enoughAge = AgeGateHelper.isOlderThanYears(getAdAgeLimit());
            if (enoughAge) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                GdprConsentHelper.consentAccepted = false;
            }
        }

        //GDPR check
        if (GdprConsentHelper.consentAccepted) {
            // The consent flag reflects consentAccepted after the age checks, so an underage user
            // is reported as not consenting.
            AppLovinPrivacySettings.setHasUserConsent(true, context);
        } else {
            AppLovinPrivacySettings.setHasUserConsent(false, context);
        }

        //initialize
        if (AppSettings.outsideEea) {
            // Outside the EEA every format goes through MAX, whatever the consent state.
            initAdSdk(context, adLayout, adFormat);
        } else {
            if (GdprConsentHelper.consentAccepted) {
                initAdSdk(context, adLayout, adFormat);
            } else {
                // In the EEA without consent, interstitials still go through MAX, while banners
                // and MRECs fall back to a plain AppLovin banner built by BannerSdkInitListener
                // with consent set to false.
                if (!GdprConsentHelper.consentDialogPending) {
                    if (adFormat == AdFormat.INTER) {
                        initAdSdk(context, adLayout, adFormat);
                    } else {
                        if (!isFinishing()) {
                            AdSettings.setTestDevices(context);
                            AppLovinPrivacySettings.setHasUserConsent(false, context);
                            AppLovinSdk.initializeSdk(context, new BannerSdkInitListener(this, context, adLayout));
                        }
                    }
                }
            }
        }
    }

    /**
     * Static so that SDK listeners holding only the host can hide the tvAdText label; it is called
     * when a banner is displayed or received.
     */
    static void hideAdText(AdHostActivity activity) {
        try {
            TextView tvAdText = activity.findViewById(R.id.tvAdText);
            if (tvAdText != null) {
                tvAdText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState gdprConsentState, boolean consentRequired) {
        // Forwards the library's answer, together with the fields checkConsent stored, to
        // GdprConsentHelper, which decides what follows.
        GdprConsentHelper.handleConsentState(gdprConsentState,
                consentRequired,
                AdHostActivity.this,
                gdprSetup,
                this,
                successCallback, failureCallback, personalizedAds, fromSettings);

    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData gdprPreperationData) {
        // Marks the dialog as pending before showing it, so showAd skips loading ads while the
        // user is being asked; nothing happens for a finishing activity.
        if (!isFinishing()) {
            GdprConsentHelper.consentDialogPending = true;
            GDPR.getInstance().showDialog(AdHostActivity.this, gdprSetup, gdprPreperationData.getLocation());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handles update_consent only if onCreateOptionsMenu found one of the items: it resets the
        // stored consent and reruns the check with no callbacks, personalized ads allowed and not
        // from settings. Every item still goes to the superclass.
        if (debugMenuFound || consentMenuFound) {
            if (item.getItemId() == R.id.update_consent) {
                GDPR.getInstance().resetConsent();
                checkConsent(AdHostActivity.this, null, null, true, false);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
