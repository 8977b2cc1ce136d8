/*
 * Sets up the library the way a host app would. A RemotePrefs stub answers only the instructions
 * server key, then CyleNo.init runs, then one BannerView is built, given a listener and loaded.
 * The Activity passes its pause, resume and destroy on to that banner. Each listener callback that
 * is printed also stores its text in the static answer field, which ExampleDriver polls to learn
 * that the load has ended.
 */
package com.cyleno.example;

import android.app.Activity;
import android.os.Bundle;

import com.cyleno.CyleNo;
import com.cyleno.common.android.RemotePrefs;
import com.cyleno.common.android.RemotePrefsFactory;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerView;

/**
 * A host app's part: points the library at the server, starts it and shows one banner.
 * System properties: cyleno.server (base URL), cyleno.slot (slot id), cyleno.account (account id).
 */
public class ExampleActivity extends Activity {
    /** The listener's last answer, read by the driver. */
    static volatile String answer;

    private BannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String server = System.getProperty("cyleno.server", "http://127.0.0.1:8765");
        // Installed before init and before the banner loads; every key other than the server one
        // gets its caller's default.
        RemotePrefsFactory.set(new RemotePrefs() {
            @Override
            public String getString(String key, String defaultValue) {
                return "mediation_instuctions_base_server".equals(key) ? server : defaultValue;
            }
        });
        CyleNo.init(this, System.getProperty("cyleno.account", "example-account"));

        bannerView = new BannerView(this, System.getProperty("cyleno.slot", "demo"));
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onLoaded(String providerName) {
                print("onLoaded: " + providerName);
            }

            @Override
            public void onFailedToLoad(AdError reason) {
                print("onFailedToLoad: " + reason);
            }

            @Override
            public void onClicked() {
                print("onClicked");
            }

            // Dismissal is not printed, so it never sets answer.
            @Override
            public void onDismissed() {
            }
        });
        setContentView(bannerView);
        bannerView.loadAd(this);
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, so it runs
        // only inside the Activity's resumed span.
        bannerView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerView.resume();
    }

    @Override
    protected void onDestroy() {
        bannerView.destroy();
        super.onDestroy();
    }

    private static void print(String line) {
        System.out.println("example: " + line);
        // Each call overwrites answer, so it holds the latest callback; volatile makes the write
        // visible to the polling driver.
        answer = line;
    }
}
