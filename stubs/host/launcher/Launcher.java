// The start: AppActivity in its Android host (Robolectric), driven as the C++ game and the phone
// drive it. Each line of standard input is one call; after it, the queued work runs and what came
// of it is printed: the value returned, the calls into the game, the activities started, the
// scores and achievements the games service keeps, the messages sent to the room's peers, the
// toasts and the dialogs shown. Lines:
//   {"cmd":...}                        AppActivity.mxPlayGameMessage, as the game sends it
//   JniMethods.name args...            that static method; a Context argument is the activity,
//   PaymentManager.name args...        the last argument takes the rest of the line (a lone String: "" if none), lists are a,b,c
//   pause | resume | stop | start | destroy      the activity's lifecycle
//   key CODE | lock | unlock           a key press; the keyguard shown; the user unlocking
//   result REQUEST RESULT [k=v ...]    a started screen's result (players=a,b  invitation=ID)
//   message PID TEXT | peerleft PID | disconnect | invite NAME     the games service
//   launchinvite NAME                  the app is opened from NAME's invitation (before googlelogin)
//   yes | no                           a button of the last dialog
// Any other line goes to AppActivity.mxPlayGameMessage as it is.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evvolia.jking2man.AppActivity;
import com.evvolia.payment.PaymentManager;
import com.evvolia.util.JniMethods;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final Object NOTHING = new Object();
    private ActivityController<AppActivity> controller;
    private AppActivity app;
    private int toasts, dialogs, sent;
    private final Map<String, String> kept = new HashMap<>();

    @Test
    public void run() throws Exception {
        controller = Host.start();
        app = controller.get();
        System.out.println("started " + app.getString(com.evvolia.jking2man.R.string.app_name));
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object returned = perform(line);
                if (returned != NOTHING) {
                    System.out.println("  returned: " + returned);
                }
            } catch (InvocationTargetException e) {
                System.out.println("  threw: " + e.getCause());
            } catch (Exception e) {
                System.out.println("  could not run: " + e);
            }
            try {
                report();
            } catch (RuntimeException e) {
                System.out.println("  crashed: " + e);
                break;
            }
        }
        System.out.flush();
    }

    private Object perform(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        GoogleApiClient games = app.getApiClient();
        switch (words[0]) {
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "stop": controller.stop(); break;
            case "start": controller.restart(); break;
            case "destroy": controller.destroy(); break;
            case "key": return app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(rest)));
            case "lock": keyguard(true); break;
            case "unlock":
                keyguard(false);
                app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
                break;
            case "result": result(rest.split(" ")); break;
            case "message":
                String[] message = rest.split(" ", 2);
                games.receive(message[0], message[1]);
                break;
            case "peerleft": games.peerLeft(rest); break;
            case "disconnect": games.loseRoomConnection(); break;
            case "invite": games.deliverInvitation(rest); break;
            case "launchinvite": games.launchInvitationId = games.invite(rest).getInvitationId(); break;
            case "yes": ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); break;
            case "no": ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); break;
            default:
                if (line.startsWith("JniMethods.")) return call(JniMethods.class, line.substring(11));
                if (line.startsWith("PaymentManager.")) return call(PaymentManager.class, line.substring(15));
                return AppActivity.mxPlayGameMessage(line);
        }
        return NOTHING;
    }

    private void keyguard(boolean shown) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(shown);
    }

    private void result(String[] words) {
        Intent data = new Intent();
        for (int i = 2; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            if (kv[0].equals(Multiplayer.EXTRA_INVITATION)) {
                data.putExtra(kv[0], app.getApiClient().invitations.get(kv[1]));
            } else if (kv[0].equals(Games.EXTRA_PLAYER_IDS)) {
                data.putStringArrayListExtra(kv[0], new ArrayList<>(Arrays.asList(kv[1].split(","))));
            } else if (kv[1].matches("-?\\d+")) {
                data.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                data.putExtra(kv[0], kv[1]);
            }
        }
        app.onActivityResult(Integer.parseInt(words[0]), Integer.parseInt(words[1]), data);
    }

    private Object call(Class<?> owner, String text) throws Exception {
        String[] words = text.split(" ", 2);
        String args = words.length > 1 ? words[1] : "";
        for (Method m : owner.getMethods()) {
            if (!m.getName().equals(words[0]) || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Class<?>[] typed = Arrays.stream(types).filter(t -> !Context.class.isAssignableFrom(t)).toArray(Class<?>[]::new);
            boolean emptyText = typed.length == 1 && typed[0] == String.class;
            String[] values = args.isEmpty() && !emptyText ? new String[0] : args.split(" ", typed.length);
            if (values.length != typed.length) {
                continue;
            }
            Object[] arguments = new Object[types.length];
            for (int i = 0, v = 0; i < types.length; i++) {
                arguments[i] = Context.class.isAssignableFrom(types[i]) ? app : value(types[i], values[v++]);
            }
            Object returned = m.invoke(null, arguments);
            return m.getReturnType() == void.class ? NOTHING : returned;
        }
        throw new NoSuchMethodException(text);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == long[].class) return Arrays.stream(word.split(",")).mapToLong(Long::parseLong).toArray();
        if (type == ArrayList.class) return new ArrayList<>(Arrays.asList(word.split(",")));
        if (type.isEnum()) return Enum.valueOf((Class) type, word);
        return word;
    }

    private void report() {
        for (IntentForResult started : Host.settle(app)) {
            System.out.println("  activity: " + describe(started.intent)
                    + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
        }
        for (String call : NativeGame.take()) {
            System.out.println("  game: " + call);
        }
        GoogleApiClient games = app.getApiClient();
        Map<String, String> keptNow = new TreeMap<>();
        games.scores.forEach((id, score) -> keptNow.put("score " + id, score.toString()));
        games.achievements.forEach((id, a) -> keptNow.put("achievement " + id, a.unlocked ? "unlocked" : a.currentSteps + " steps"));
        keptNow.forEach((what, value) -> {
            if (!value.equals(kept.put(what, value))) System.out.println("  " + what + ": " + value);
        });
        List<String> sentNow = games.sent;
        for (; sent < sentNow.size(); sent++) {
            System.out.println("  sent: " + sentNow.get(sent));
        }
        List<Toast> shownToasts = shadowOf(app.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("  toast: " + shadowOf(shownToasts.get(toasts)).getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog d = shownDialogs.get(dialogs);
            System.out.println("  dialog: " + (d instanceof AlertDialog
                    ? shadowOf((AlertDialog) d).getTitle() + " | " + shadowOf((AlertDialog) d).getMessage() : d));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        if (intent.getAction() != null) s.append(intent.getAction()).append(' ');
        if (intent.getData() != null) s.append(intent.getData()).append(' ');
        if (intent.getComponent() != null) s.append(intent.getComponent().getShortClassName()).append(' ');
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                s.append(key).append('=').append(value instanceof Intent ? ((Intent) value).toUri(0) : value).append(' ');
            }
        }
        return s.toString().trim();
    }
}
