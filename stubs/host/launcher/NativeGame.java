// Stand-in for the C++ game under Robolectric: it takes the place of the native methods of
// NativeMethods and records each call with its arguments, in order. Calls come from the main
// thread and from background tasks.
package launcher;

import com.evvolia.util.NativeMethods;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMethods.class)
public class NativeGame {
    private static final List<String> calls = new ArrayList<>();

    private static synchronized void record(String call) {
        calls.add(call);
    }

    /** The calls made since the last take, and forgets them. */
    public static synchronized List<String> take() {
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    @Implementation
    protected static void NativeSetSoundResume() {
        record("NativeSetSoundResume()");
    }

    @Implementation
    protected static void NativeSetPause() {
        record("NativeSetPause()");
    }

    @Implementation
    protected static void NativeContinueGame(boolean bContinue, boolean bFlag) {
        record("NativeContinueGame(" + bContinue + ", " + bFlag + ")");
    }

    @Implementation
    protected static void NativeGoEnd() {
        record("NativeGoEnd()");
    }

    @Implementation
    protected static void NativeMxPlayGameMessageEnd(String message) {
        record("NativeMxPlayGameMessageEnd(" + message + ")");
    }
}
