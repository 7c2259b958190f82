// Stand-in for the User Messaging Platform's UserMessagingPlatform. No consent form is needed here:
// the info update succeeds with status NOT_REQUIRED, the form listener is told of no error, and ads
// may be requested. Without an active network the info update fails with a network error (code 2),
// as the SDK's does. Listeners are called later on the main thread, as the SDK calls them.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            // The parameters are never read here; the SDK sends them with the update request.
            if (activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null) {
                new Handler(Looper.getMainLooper()).post(() -> failureListener.onConsentInfoUpdateFailure(new FormError(2)));
                return;
            }
            new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }
    };

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
