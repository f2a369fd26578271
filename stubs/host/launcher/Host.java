// The Android host's part, played under Robolectric for the start and the tests: it gives the
// device the facts a phone has, binds the Play Store's stand-in, creates AppActivity as Android
// does, and runs the work queued on the main thread, starting this app's own screen
// (GooglePayment) when AppActivity asks for it and handing its result back.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.vending.billing.BillingStore;
import com.evvolia.jking2man.AppActivity;
import com.evvolia.payment.google.GooglePayment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public final class Host {
    public static BillingStore store;

    public static ActivityController<AppActivity> start() {
        // Background tasks run in turn with the main thread's work, so that each step ends settled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NativeGame.take();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c4be1d07a55");
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        store = new BillingStore(app);
        store.prices.put("gem_100", "$0.99");
        store.prices.put("gem_500", "$3.99");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", BillingStore.class.getName()), store);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs the queued work; returns the activities started meanwhile, in order. */
    public static List<IntentForResult> settle(Activity activity) {
        List<IntentForResult> started = new ArrayList<>();
        for (;;) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric gives the latest start first.
            List<IntentForResult> round = new ArrayList<>();
            for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                round.add(0, next);
            }
            if (round.isEmpty()) {
                return started;
            }
            for (IntentForResult next : round) {
                started.add(next);
                ComponentName component = next.intent.getComponent();
                if (component != null && component.getClassName().equals(GooglePayment.class.getName())) {
                    runPayment(activity, next);
                }
            }
        }
    }

    private static void runPayment(Activity activity, IntentForResult started) {
        ActivityController<GooglePayment> controller = Robolectric.buildActivity(GooglePayment.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(controller.get());
        ShadowActivity.IntentSenderRequest buy = screen.getLastIntentSenderRequest();
        if (buy != null) {
            Instrumentation.ActivityResult answer = store.answerBuyScreen();
            screen.callOnActivityResult(buy.requestCode, answer.getResultCode(), answer.getResultData());
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (started.requestCode >= 0) {
            shadowOf(activity).callOnActivityResult(started.requestCode, screen.getResultCode(), screen.getResultIntent());
        }
        controller.pause().stop().destroy();
    }
}
