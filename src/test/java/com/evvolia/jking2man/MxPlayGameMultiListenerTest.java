/*
 * Robolectric tests of the commands the game sends through AppActivity.mxPlayGameMessage and of
 * what comes back to the game. The games client from AppTestBase has fields that set its answers
 * and record what was sent. Each test sends JSON with send(), feeds screen results with result()
 * or onActivityResult, and compares the game's calls from game() in order. The request codes 5001,
 * 10000, 10001 and 10002 name the service screens each command is expected to open.
 */
package com.evvolia.jking2man;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MxPlayGameMultiListenerTest extends AppTestBase {
	/**
	 * The reply the game receives after a successful googlelogin.
	 */
	private static final String LOGIN_OK = "{\"cmd\":\"googlelogin\",\"ret_code\":\"0\"}";
	/**
	 * The player's own data as the game receives it once a room is joined; each match test expects
	 * it before the opponent's.
	 */
	private static final String SETMY = "{\"setdatacom\":\"setmy\",\"realname\":\"Player 1\",\"name\":\"Player 1\",\"id\":\"player1\",\"parid\":\"p_player1\"}";

	private String id(int resId) {
		return app.getString(resId);
	}

	private static String setopp(String name) {
		return "{\"setdatacom\":\"setopp\",\"name\":\"" + name + "\"}";
	}

	/**
	 * Checks that exactly one screen was started, with the given request code, and returns its
	 * intent action.
	 */
	private static String action(List<IntentForResult> started, int requestCode) {
		assertEquals(1, started.size());
		assertEquals(requestCode, started.get(0).requestCode);
		return started.get(0).intent.getAction();
	}

	private void offline() {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/**
	 * Seeds the service's record of an incremental achievement with a step count, so tests can
	 * check what AppActivity reads or sends.
	 */
	private void stepsKnownToTheService(int steps) {
		Achievement known = new Achievement(id(R.string.achievement_2_50thclear_p), Achievement.TYPE_INCREMENTAL);
		known.currentSteps = steps;
		games.achievements.put(known.getAchievementId(), known);
	}

	/**
	 * Delivers a screen result and then runs the work it queued.
	 */
	private void result(int requestCode, int resultCode, Intent data) {
		app.onActivityResult(requestCode, resultCode, data);
		settle();
	}

	@Test
	public void googleloginTellsTheLaunchInvitationReadsTheStepsAndLoadsTheSave() throws Exception {
		// An invitation present at launch is reported first, as gcminviteed, before the login
		// reply and the loaded save.
		games.launchInvitationId = games.invite("Alice").getInvitationId();
		stepsKnownToTheService(9);
		games.snapshots.put("mxsaveSnap", new Snapshot("mxsaveSnap", "saved", 1));
		send("{'cmd':'googlelogin'}");
		assertTrue(games.isConnected());
		assertEquals(asList("{\"cmd\":\"gcminviteed\",\"ret_code\":\"0\"}", LOGIN_OK,
				"{\"setdatacom\":\"checksavedata\",\"value\":\"saved\",\"loginname\":\"local\"}"), game());
		// The 9 steps seeded above are copied into the progress data at login.
		assertEquals(9, app.mxPlayGameMultiListener.m_progressData.achievement_2_50thclear_p);
	}

	@Test
	public void aFailedSignInIsToldOnlyWhileOnline() throws Exception {
		games.failSignIn = true;
		send("{'cmd':'googlelogin'}");
		assertEquals(asList("{\"cmd\":\"googlelogin\",\"ret_code\":\"1\"}"), game());
		// Offline, the game hears nothing and a toast asks the user to check the network.
		offline();
		send("{'cmd':'googlelogin'}");
		assertEquals(emptyList(), game());
		assertEquals("Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googlelogoutSignsOut() throws Exception {
		signIn();
		send("{'cmd':'googlelogout'}");
		assertFalse(games.isConnected());
		assertEquals(asList("{\"cmd\":\"googlelogout\",\"ret_code\":\"0\"}"), game());
	}

	@Test
	public void theServiceScreensOpenAndAReconnectRequiredResultSignsOut() throws Exception {
		signIn();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", action(send("{'cmd':'googleleaderboard'}"), 5001));
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", action(send("{'cmd':'googleachivement'}"), 5001));
		// A reconnect-required result from a service screen signs out and tells the game
		// googlelogout.
		result(5001, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(games.isConnected());
		assertEquals(asList("{\"cmd\":\"googlelogout\",\"ret_code\":\"0\"}"), game());
	}

	@Test
	public void changeleaderboardSendsEachScoreToItsLeaderboard() throws Exception {
		signIn();
		int[] boards = {R.string.leaderboard_single_stage_clear, R.string.leaderboard_single_stage_star,
				R.string.leaderboard_single_arcade_score1, R.string.leaderboard_multi_win};
		for (int i = 0; i < 4; i++) {
			// Commands changeleaderboard_1 to _4 carry the values 10 to 13, each expected on the
			// matching board of the boards array.
			send("{'cmd':'changeleaderboard_" + (i + 1) + "','value':" + (10 + i) + "}");
		}
		for (int i = 0; i < 4; i++) {
			assertEquals(Long.valueOf(10 + i), games.scores.get(id(boards[i])));
		}
	}

	@Test
	public void unlockachivementUnlocksAndIncrementsByThePartAboveTheKnownCount() throws Exception {
		stepsKnownToTheService(9);
		signIn();
		send("{'cmd':'unlockachivement','value':'achievement_1_firstclear','subvalue':0}");
		assertTrue(games.achievements.get(id(R.string.achievement_1_firstclear)).unlocked);
		// With 9 steps known, subvalue 12 adds the 3 above it, giving 12. A later 10 is not above
		// 12, so nothing is added.
		send("{'cmd':'unlockachivement','value':'achievement_2_50thclear_p','subvalue':12}");
		assertEquals(12, games.achievements.get(id(R.string.achievement_2_50thclear_p)).currentSteps);
		send("{'cmd':'unlockachivement','value':'achievement_2_50thclear_p','subvalue':10}");
		assertEquals(12, games.achievements.get(id(R.string.achievement_2_50thclear_p)).currentSteps);
	}

	@Test
	public void googleinviteMakesARoomWithTheChosenPlayerAndCancelLeavesIt() throws Exception {
		signIn();
		assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", action(send("{'cmd':'googleinvite'}"), 10000));
		Intent chosen = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(asList("friend")));
		// Choosing a player answers the selection screen, after which the room's waiting screen
		// opens with code 10002.
		app.onActivityResult(10000, Activity.RESULT_OK, chosen);
		assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM", action(settle(), 10002));
		assertEquals(asList(SETMY, setopp("friend")), game());
		// Canceling the waiting room leaves the room; the game hears myoutend and then onerror
		// with code 50001.
		result(10002, Activity.RESULT_CANCELED, null);
		assertNull(games.room);
		assertEquals(asList("{\"setdatacom\":\"myoutend\"}",
				"{\"cmd\":\"onerror\",\"ret_code\":\"50001\",\"rmsg\":\"The match was cancelled.\"}"), game());
	}

	@Test
	public void googleinviteviewJoinsTheChosenInvitation() throws Exception {
		signIn();
		String invitation = games.invite("Bob").getInvitationId();
		assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", action(send("{'cmd':'googleinviteview'}"), 10001));
		// The invitation object is passed back under EXTRA_INVITATION, as the invitations screen
		// returns it.
		result(10001, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, games.invitations.get(invitation)));
		assertEquals(asList(SETMY, setopp("Bob")), game());
	}

	@Test
	public void anInvitationWhilePlayingIsAskedToldAndJoinedOnTheGamesWord() throws Exception {
		signIn();
		// An invitation arriving while signed in shows a dialog. Accepting only tells the game
		// googleinviteed, and the room is joined when the game answers googleinviteedok.
		games.deliverInvitation("Alice");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(asList("{\"cmd\":\"googleinviteed\",\"ret_code\":\"0\"}"), game());
		send("{'cmd':'googleinviteedok'}");
		assertEquals(asList(SETMY, setopp("Alice")), game());
	}

	@Test
	public void aRefusedInvitationIsForgottenAndGcminviteedokJoinsTheLaunchInvitation() throws Exception {
		games.launchInvitationId = games.invite("Carol").getInvitationId();
		signIn();
		games.deliverInvitation("Alice");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After a refusal, googleinviteedok joins no room, while gcminviteedok still joins the
		// invitation held from launch.
		send("{'cmd':'googleinviteedok'}");
		assertNull(games.room);
		game();
		send("{'cmd':'gcminviteedok'}");
		assertEquals(asList(SETMY, setopp("Carol")), game());
	}

	@Test
	public void startmatchIntroducesBothSidesAndTellsWhatBecomesOfTheRoom() throws Exception {
		signIn();
		// Auto-matching opens the waiting room at once and introduces both sides; p_auto1 is the
		// matched opponent's participant id.
		assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM", action(send("{'cmd':'startmatch'}"), 10002));
		assertEquals(asList(SETMY, setopp("Opponent 1")), game());
		// Each sent entry reads reliability, room id, participant and message; the player's data
		// goes out reliably as sendmydata.
		assertEquals(asList("reliable " + games.room.getRoomId() + " p_auto1 {\"cmd\":\"sendmydata\",\"realname\":\"Player 1\","
				+ "\"name\":\"Player 1\",\"id\":\"player1\",\"parid\":\"p_player1\"}"), games.sent);
		games.peerLeft("p_auto1");
		assertEquals(asList("{\"setdatacom\":\"oppout\"}"), game());
		// A lost room connection is told as disconroom, apart from the opponent leaving.
		games.loseRoomConnection();
		assertEquals(asList("{\"setdatacom\":\"disconroom\"}"), game());
	}

	@Test
	public void aRoomThatCannotBeMadeIsAnError() throws Exception {
		signIn();
		// A non-zero room status makes room creation fail, and the status appears in brackets in
		// the error message.
		games.roomStatus = 7;
		send("{'cmd':'startmatch'}");
		assertEquals(asList("{\"cmd\":\"onerror\",\"ret_code\":\"50001\",\"rmsg\":\"Could not create the room.[7]\"}"), game());
	}

	@Test
	public void leavematchLeavesAndGamestartEndsTheWait() throws Exception {
		signIn();
		send("{'cmd':'startmatch'}");
		// An OK answer from the waiting room shows a spinner that stays until the game sends
		// gamestart.
		result(10002, Activity.RESULT_OK, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		send("{'cmd':'gamestart'}");
		assertFalse(spinner.isShowing());
		game();
		send("{'cmd':'leavematch'}");
		assertNull(games.room);
		assertEquals(asList("{\"setdatacom\":\"myoutend\"}"), game());
	}

	@Test
	public void messagesGoToTheOpponentAndThePeersReachTheGameWhileInARoom() throws Exception {
		signIn();
		send("{'cmd':'startmatch'}");
		String room = games.room.getRoomId();
		games.sent.clear();
		send("{'cmd':'sndmsg','rmsg':'a'}");
		send("{'cmd':'sndmsgun','rmsg':'b'}");
		send("{'cmd':'sndmsgto','rmsg':'c','pid':'p_auto1','udp':false}");
		// A message to a participant not in the room is not sent, so only three of the four sends
		// are recorded.
		send("{'cmd':'sndmsgto','rmsg':'d','pid':'p_nobody','udp':true}");
		assertEquals(asList("reliable " + room + " p_auto1 a", "unreliable " + room + " p_auto1 b",
				"reliable " + room + " p_auto1 c"), games.sent);
		game();
		games.receive("p_auto1", "hi");
		assertEquals(asList("{\"cmd\":\"onmessage\",\"ret_code\":\"0\",\"rmsg\":\"hi\"}"), game());
		games.loseRoomConnection();
		game();
		// A message arriving after the room connection is lost reaches the game as nothing.
		app.mxPlayGameMultiListener.onRealTimeMessageReceived(new RealTimeMessage("p_auto1", "late".getBytes()));
		assertEquals(emptyList(), game());
	}

	@Test
	public void changejavadataIsKeptAndWrittenToTheCloudWhileSignedIn() throws Exception {
		// The save string is kept while signed out but written to no snapshot until sign-in.
		send("{'cmd':'changejavadata','value':'offline'}");
		assertEquals("offline", app.mxPlayGameMultiListener.m_saveString);
		assertTrue(games.snapshots.isEmpty());
		signIn();
		send("{'cmd':'changejavadata','value':'{\"m_win\":3}'}");
		assertEquals("{\"m_win\":3}", new String(games.snapshots.get("mxsaveSnap").getSnapshotContents().readFully()));
	}

	@Test
	public void aConflictingSaveLoadsTheNewestCopy() throws Exception {
		games.snapshots.put("mxsaveSnap", new Snapshot("mxsaveSnap", "old", 1));
		// Between the stored copy marked 1 and the conflicting copy marked 2, the copy marked 2 is
		// expected to be loaded.
		games.conflicts.put("mxsaveSnap", new Snapshot("mxsaveSnap", "new", 2));
		send("{'cmd':'googlelogin'}");
		assertEquals("new", app.mxPlayGameMultiListener.m_saveString);
	}

	@Test
	public void reqitempriceAnswersThePricesFromTheBillingService() throws Exception {
		// pids is a JSON array string of objects with one pid each; the reply's value is itself a
		// JSON string mapping each id to its price.
		send("{'cmd':'reqitemprice','pids':'[{\"pid\":\"gem_100\"},{\"pid\":\"gem_500\"}]'}");
		List<String> calls = game();
		assertEquals(1, calls.size());
		JSONObject reply = new JSONObject(calls.get(0));
		assertEquals("setitemprice", reply.getString("setdatacom"));
		JSONObject prices = new JSONObject(reply.getString("value"));
		assertEquals("$0.99", prices.getString("gem_100"));
		assertEquals("$3.99", prices.getString("gem_500"));
	}

	@Test
	public void unreadableJsonOrNoCmdIsAnErrorAndAnUnknownCmdIsIgnored() throws Exception {
		// Unreadable JSON and JSON without cmd return ret_code 50001 at once; an unknown cmd
		// returns "{}", starts nothing and tells the game nothing.
		assertEquals("{\"ret_code\":\"50001\"}", AppActivity.mxPlayGameMessage("{bad"));
		assertEquals("{\"ret_code\":\"50001\"}", AppActivity.mxPlayGameMessage("{'value':1}"));
		assertTrue(send("{'cmd':'dance'}").isEmpty());
		assertEquals(emptyList(), game());
	}
}
