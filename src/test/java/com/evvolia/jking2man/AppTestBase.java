package com.evvolia.jking2man;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import launcher.Host;
import launcher.NativeGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** AppActivity started as the start starts it, and the game's side of the calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity app;
	protected GoogleApiClient games;

	@Before
	public void startApp() {
		controller = Host.start();
		app = controller.get();
		games = app.getApiClient();
		settle();
		// This drops the calls made while starting, so each test sees only its own.
		NativeGame.take();
	}

	/** Runs the queued work; returns the activities started meanwhile. */
	protected List<IntentForResult> settle() {
		return Host.settle(app);
	}

	/** Sends a command as the game does and runs what it queued. */
	protected List<IntentForResult> send(String json) {
		// The command answers "{}" at once; its work runs in settle.
		assertEquals("{}", AppActivity.mxPlayGameMessage(json));
		return settle();
	}

	protected void signIn() throws Exception {
		send("{'cmd':'googlelogin'}");
		game();
	}

	/** The game's calls since the last look; a setData reply is given by its rmsg. */
	protected static List<String> game() throws Exception {
		List<String> calls = new ArrayList<>();
		for (String call : NativeGame.take()) {
			// The argument is the JSON between the prefix and the closing bracket.
			String prefix = "NativeMxPlayGameMessageEnd(";
			if (call.startsWith(prefix)) {
				JSONObject o = new JSONObject(call.substring(prefix.length(), call.length() - 1));
				// Example: NativeMxPlayGameMessageEnd({"cmd":"onsetdata","rmsg":"x"}) becomes "x";
				// other calls are kept as JSON text.
				call = "onsetdata".equals(o.getString("cmd")) ? o.getString("rmsg") : o.toString();
			}
			calls.add(call);
		}
		return calls;
	}
}
