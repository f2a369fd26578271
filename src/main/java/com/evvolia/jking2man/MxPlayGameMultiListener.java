/*
 * Connects native game code to Google Play Games services. Native code calls mxPlayGameMessage
 * with a JSON command; the method reads "cmd" and posts a numbered Message to a handler, and
 * handleMessage does the work on the handler's thread: sign-in, leaderboards, achievements,
 * invitations, real-time rooms, room messages, snapshot saves and item price queries. Results go
 * back to native code as JSON strings through NativeMethods.NativeMxPlayGameMessageEnd, either
 * sent directly or wrapped by setData. m_bDisconnected gates all snapshot work, mRoomId and
 * mParticipants hold the current room, m_saveString holds the save text, and m_progressData caches
 * incremental achievement counts. Sign-in must succeed before any snapshot is loaded or saved, and
 * a room's ID must be set before messages can go out.
 */
package com.evvolia.jking2man;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.evvolia.payment.PaymentManager;
import com.evvolia.payment.google.IabHelper;
import com.evvolia.payment.google.IabResult;
import com.evvolia.payment.google.Inventory;
import com.evvolia.payment.google.SkuDetails;
import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the room, room status, message, invitation and connection listener at
 * once, so every RoomConfig builder here passes this object for each role and all room events
 * arrive back in this class.
 */
public class MxPlayGameMultiListener implements RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener, GoogleApiClient.ConnectionCallbacks {
	public final static boolean DEBUG_ON = false;

	/**
	 * JSON keys used in both directions: "cmd" names the command, "ret_code" carries one of the
	 * return values below and "rmsg" carries payload text, including nested JSON from setData.
	 */
	public static final String PLAYGAME_KEY_COMMAND			 = "cmd";
	public static final String PLAYGAME_KEY_RETURN	 		 = "ret_code";
	public static final String PLAYGAME_KEY_DATA 			 = "value";
	public static final String PLAYGAME_KEY_SUB_DATA 		 = "subvalue";
	public static final String PLAYGAME_KEY_MESSAGE			 = "rmsg";

	/**
	 * MYDATA is the cmd of the identity message that onRoomConnected broadcasts to opponents when
	 * the room connects.
	 */
	public static final String PLAYGAME_GAMEMSG_KEY_MYDATA 		= "sendmydata";
	public static final String PLAYGAME_GAMEMSG_KEY_SAVEDATA 	= "sendsavedata";
	public static final String PLAYGAME_GAMEMSG_VALUE 			= "value";

	/**
	 * Command values that mxPlayGameMessage accepts from native code. The login and logout values
	 * also serve as the cmd of the replies. The two "inviteed" values go out to native code only,
	 * and their "ok" forms come back to accept the invitation.
	 */
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGIN  	 		 = "googlelogin";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGOUT  	 		 = "googlelogout";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD  		 = "googleleaderboard";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT  		 = "googleachivement";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT   = "unlockachivement";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_1 = "changeleaderboard_1";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_2 = "changeleaderboard_2";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_3 = "changeleaderboard_3";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_4 = "changeleaderboard_4";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE  			= "googleinvite";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW  		= "googleinviteview";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED  		= "googleinviteed";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED  		= "gcminviteed";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK 	= "googleinviteedok";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK= "gcminviteedok";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH		= "startmatch";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH		= "leavematch";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA    = "changejavadata";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE		= "sndmsg";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE		= "sndmsgun";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO		= "sndmsgto";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_REQUEST_ITEMPRICE	= "reqitemprice";

	/**
	 * "gamestart" comes in from native code and posts MSG_GAMESCENESTART. The other three values
	 * are cmd values of outgoing replies: onsetdata wraps setData payloads, onmessage carries
	 * received room text and onerror carries error text.
	 */
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GAMESTART			= "gamestart";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SETDATA			= "onsetdata";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE			= "onmessage";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ONERROR			= "onerror";

	/**
	 * ret_code values: "0" marks success, "1" marks a failed sign-in, and "50001" is used by
	 * onError and when mxPlayGameMessage cannot parse its input.
	 */
	public static final String PLAYGAME_VALUE_RETURN_SUCCESS			= "0";
	public static final String PLAYGAME_VALUE_RETURN_FAIL				= "1";
	public static final String PLAYGAME_VALUE_RETURN_ERROR				= "50001";

	/**
	 * Used as the room variant in quick games and invitation joins, and also passed to IabHelper
	 * as a decimal string.
	 */
	public final static int VAR_GAMEID 					= 1293;

	/**
	 * Sub-command key inside setData payloads; the value constants below say what changed, for
	 * example "oppout" when an opponent leaves.
	 */
	public static final String PLAYGAME_SETDATA_COMMAND 					= "setdatacom";
	public static final String PLAYGAME_SETDATA_SETMYLOGINNAME_KEY_VALUE 	= "loginname";

	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM= "disconroom";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND	= "myoutend";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART	= "gamestart";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT	= "oppout";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETMY		= "setmy";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP	= "setopp";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETSAVEDATA	= "setsavedata";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA	= "checksavedata";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETITEMPRICE	= "setitemprice";
	/**
	 * Field keys inside the setmy, setopp, sendmydata, checksavedata and setitemprice payloads.
	 */
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_VALUE 	= "value";
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_ID 	= "id";
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_NAME 	= "name";
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_REALNAME 	= "realname";
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID 	= "parid";


	/**
	 * Handler codes; each hex value equals the decimal in its trailing comment. These are final
	 * fields with constant initializers, which makes them constant expressions, so handleMessage
	 * can use them as case labels.
	 */
	public final int MSG_GOOLOGIN		= 0x044D;	// 1101
	public final int MSG_GOOLOGOUT 		= 0x044E;	// 1102
	public final int MSG_GOOLOGOUT_BACK	= 0x044F;	// 1103
	public final int MSG_GAMESTART 		= 0x0515;	// 1301
	public final int MSG_SENDTOMESSAGE 	= 0x0579;	// 1401
	public final int MSG_SENDBROADMESSAGE = 0x057A;	// 1402
	public final int MSG_SENDBROADMESSAGE_UNREACH = 0x057B;	// 1403
	public final int MSG_GAMESCENESTART = 0x0582;	// 1410
	public final int MSG_REQ_ITEMPRICE 	= 0x058C;	// 1420
	public final int MSG_SET_ITEMPRICE 	= 0x058D;	// 1421
	public final int MSG_PING 			= 0x05DB;	// 1499
	public final int MSG_GAMEEND 		= 0x05DD;	// 1501
	public final int MSG_CHANGEJAVADATA = 0x062C;	// 1580
	public final int MSG_LEADERBOARD	= 0x064A;	// 1610
	public final int MSG_LEADERBOARD_1 	= 0x064B;	// 1611
	public final int MSG_LEADERBOARD_2 	= 0x064C;	// 1612
	public final int MSG_LEADERBOARD_3 	= 0x064D;	// 1613
	public final int MSG_LEADERBOARD_4 	= 0x064E;	// 1614
	public final int MSG_ACHIEVEMENT 	= 0x06AE;	// 1710
	public final int MSG_ACHIEVEMENT_UNLOCK = 0x06AF;	// 1711
	public final int MSG_INVITE 	= 0x0712;	// 1810
	public final int MSG_INVITE_VIEW 	= 0x071C;	// 1820
	public final int MSG_LOGININVITEOK 	= 0x0776;	// 1910
	public final int MSG_GAMEINVITEOK 	= 0x0780;	// 1920

	public static final String TAG = "MxPlayGameMultiListener";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the
	 * leaderboard and achievement screens share RC_UNUSED.
	 */
	static final int RC_SELECT_PLAYERS = 10000;
	static final int RC_INVITATION_INBOX = 10001;
	static final int RC_WAITING_ROOM = 10002;
	static final int RC_UNUSED = 5001;

	private static final int RC_SIGN_IN = 0;
	private static final int OUR_STATE_KEY = 0;

	/**
	 * Snapshot opened when no metadata is given; it changes when the user picks or creates a save
	 * from the saved-games list.
	 */
	private String currentSaveName = "mxsaveSnap";
	/**
	 * resolveSnapshotConflict stops re-entering onActivityResult once the retry count goes above
	 * this value; it is also the default when an intent carries no retry count.
	 */
	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 1;
	/**
	 * Snapshot request codes, handled in the second part of onActivityResult and only when the
	 * network check passes.
	 */
	private static final int RC_LIST_SAVED_GAMES = 9002;
	private static final int RC_SELECT_SNAPSHOT = 9003;
	private static final int RC_SAVE_SNAPSHOT = 9004;
	private static final int RC_LOAD_SNAPSHOT = 9005;
	/**
	 * Intent extra keys that resolveSnapshotConflict uses when it builds an intent to pass back
	 * into onActivityResult.
	 */
	public final static String SNAPSHOT_METADATA = "snapshotmeta";
	public final static String SNAPSHOT_METADATA_LIST = "snapshotmetaList";
	public final static String CONFLICT_ID = "conflictId";
	public final static String RETRY_COUNT = "retrycount";

	private boolean mIntentInProgress;
	
	/**
	 * Only kind 0 starts an automatched game; any other value does nothing. MSG_GAMESTART always
	 * passes 0.
	 */
	public void setQuickGame( int _kind )
	{
		if (_kind == 0)
		{
			startQuickGame();
		}
	}

	/**
	 * All work posted from mxPlayGameMessage runs through this handler, so Play Games and UI calls
	 * happen on the looper thread where this object was built, not on the native caller's thread.
	 */
	private final MyHandler handler;


	/**
	 * Set by showWarning so the latest warning dialog stays referenced.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * The one tracked spinner; showSpinner replaces it and dismissSpinner closes it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Timer that closes the spinner after ten seconds; it is cancelled whenever the spinner is
	 * dismissed.
	 */
	private Timer mSpinnerTimer;
	/**
	 * True until sign-in succeeds, and set true again on sign-in failure, sign-out and
	 * reconnect-required results. Snapshot load, save, conflict handling and writes all do nothing
	 * while it is true.
	 */
	private boolean m_bDisconnected;


	// my activity
	public BaseGameActivity activity;

	/**
	 * Set to "local" on the first successful sign-in if still null; sent with each checksavedata
	 * reply.
	 */
	public String loginname = null;

	// My save value data
	public String m_saveString;
	/**
	 * Last known step counts of the five incremental achievements. The achievements load callback
	 * fills them after sign-in, and MSG_ACHIEVEMENT_UNLOCK raises them.
	 */
	public AchiveProgressServerData m_progressData;
	public boolean b_cloudReset = false;

	/**
	 * The no-argument Handler constructor binds to the current thread's Looper and throws if there
	 * is none, so this object must be built on a thread with a Looper, such as the main thread.
	 */
	public MxPlayGameMultiListener( BaseGameActivity pact )
	{
		handler = new MyHandler(this);
		activity = pact;

		m_saveString = new String();
		m_progressData = new AchiveProgressServerData();

		// Starts disconnected so that no snapshot work runs before onSignInSucceeded.
		m_bDisconnected = true;
	}

	/**
	 * Dispatches on msg.what and reads arguments from the Bundle keys that mxPlayGameMessage sets
	 * ("msg", "pid", "udp", "data", "kind", "step"). Any exception in a branch is caught by the
	 * outer catch, so a failing call sends no reply to native code.
	 */
	public void handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
			case MSG_GOOLOGIN:
			{
				// Without network, onSignInFailed resets the state and the spinner, but it sends
				// the failure reply only if its own silent network check passes.
				if (JniMethods.checkNet())
					activity.beginUserInitiatedSignIn(); else onSignInFailed();
			}
			break;

			case MSG_GAMESCENESTART:
			{
				startGame();
			}
			break;

			case MSG_GOOLOGOUT:
			{
				// When online, the activity signs out first; in every case onSignOut tells native
				// code the logout succeeded, so native state updates even offline.
				if (JniMethods.checkNetSilent()) {
					activity.signOut();
					onSignOut();
				} else 	onSignOut();
			}
			break;
			
			case MSG_GOOLOGOUT_BACK:
			{ 
				// Posted after a Play Games screen returns RESULT_RECONNECT_REQUIRED. Native code
				// hears of the logout first, and only then is the helper's client disconnected.
				onSignOut(); 
				if (JniMethods.checkNetSilent())
					activity.mHelper.disconnect();
			}
			break;
			
			case MSG_GAMESTART:
			{
				setQuickGame( 0 ); 
			}
			break;
			
			case MSG_GAMEEND:
			{
				// The confirmation of the leave arrives later in onLeftRoom, which sends myoutend
				// to native code.
				leaveRoom();
			}
			break;

			case MSG_SENDTOMESSAGE:
			{
				// A missing message or pid becomes "", so sendToMessage never gets null. An empty
				// pid matches no participant and sends nothing. A missing "udp" means reliable
				// delivery.
				String strsndtoMsg = msg.getData().getString("msg");
				String strsndtopid = msg.getData().getString("pid");
				boolean msgunreach = msg.getData().getBoolean("udp",false);
				if (strsndtoMsg == null) strsndtoMsg = "";
				if (strsndtopid == null) strsndtopid = "";
				sendToMessage(strsndtopid,strsndtoMsg,msgunreach);
			}
			break;

			case MSG_SENDBROADMESSAGE:
			{
				String strMsg = msg.getData().getString("msg");
				if (strMsg == null) strMsg = "";
				broadcastMessage( strMsg ,false);
			}
			break;

			case MSG_SENDBROADMESSAGE_UNREACH:
			{
				String strMsg = msg.getData().getString("msg");
				broadcastMessage( strMsg ,true);
			}
			break;

			// The new save text from native code; changeSaveData keeps it in memory and writes a
			// snapshot only while signed in.
			case MSG_CHANGEJAVADATA:
			{
				String strwinloseMsg = msg.getData().getString("msg");
				if (strwinloseMsg == null) strwinloseMsg = "";
				changeSaveData( strwinloseMsg );
			}
			break;
			
			case MSG_REQ_ITEMPRICE:
			{
				// The product IDs parsed from the "pids" JSON; the prices return later through
				// mGotInventoryListener and setItemPriceData.
				ArrayList<String> pids = msg.getData().getStringArrayList("data");
				getItemPriceData( pids ); 
			}
			break;

			case MSG_SET_ITEMPRICE:
			{
				// Price JSON text taken from the PaymentManager activity result, passed on to
				// native code unchanged.
				String pidsPrice = msg.getData().getString("data");
				setItemPriceData(pidsPrice);
			}
			break;

			// Leader Board
			case MSG_LEADERBOARD:
			{
				// The result of the leaderboard screen comes back under RC_UNUSED, where a
				// reconnect-required response logs the user out.
				if (JniMethods.checkNetSilent()) {
					activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(activity.getApiClient()), RC_UNUSED);
				}
			}
			break;
			case MSG_LEADERBOARD_1:
			{
				if (JniMethods.checkNetSilent()) {
					// The four leaderboard cases differ only in the string resource that holds the
					// leaderboard ID. Offline, the score is not submitted and nothing reports
					// that.
					int sin_star = msg.getData().getInt("data");
					Games.Leaderboards.submitScore(activity.getApiClient(), activity.getString(R.string.leaderboard_single_stage_clear), sin_star);
				}
			}
			break;
			case MSG_LEADERBOARD_2:
			{
				if (JniMethods.checkNetSilent()) {
					int sin_star = msg.getData().getInt("data");
					Games.Leaderboards.submitScore(activity.getApiClient(), activity.getString(R.string.leaderboard_single_stage_star), sin_star);
				}
			}
			break;
			case MSG_LEADERBOARD_3:
			{
				if (JniMethods.checkNetSilent()) {
					int score1 = msg.getData().getInt("data");
					Games.Leaderboards.submitScore(activity.getApiClient(), activity.getString(R.string.leaderboard_single_arcade_score1), score1);
				}
			}
			break;
			case MSG_LEADERBOARD_4:
			{
				if (JniMethods.checkNetSilent()) {
					int win = msg.getData().getInt("data");
					Games.Leaderboards.submitScore(activity.getApiClient(), activity.getString(R.string.leaderboard_multi_win), win);
				}
			}
			break;

			// ACHIV
			case MSG_ACHIEVEMENT:
			{
				// The achievements screen shares RC_UNUSED with the leaderboards, so both go
				// through the same reconnect handling.
				if (JniMethods.checkNetSilent()) {
					activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getApiClient()), RC_UNUSED);
				}
			}
			break;
			case MSG_ACHIEVEMENT_UNLOCK:
			{
				// Needs both a network and a connected API client; otherwise break leaves the
				// switch and nothing is sent.
				if ( !JniMethods.checkNetSilent() || !activity.getApiClient().isConnected() )
				{
					break;
				}
				// "kind" is matched against fixed names, each also the name of the string resource
				// that holds the real achievement ID; an unknown name does nothing. A missing
				// "step" reads as 0.
				String strKind = msg.getData().getString("kind");
				int totalsteps = msg.getData().getInt("step");
				if (strKind == null) strKind = "";

				// One-time achievements unlock at once and ignore "step".
				if(strKind.equals("achievement_1_firstclear"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_1_firstclear) );
				} 
				else if(strKind.equals("achievement_3_firstwinmulti"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_3_firstwinmulti) );
				} 
				else if(strKind.equals("achievement_5_firststripestripe"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_5_firststripestripe) );
				} 
				else if(strKind.equals("achievement_6_firststripebomb"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_6_firststripebomb) );
				} 
				else if(strKind.equals("achievement_7_firststripecopy"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_7_firststripecopy) );
				} 
				else if(strKind.equals("achievement_8_firstbombbomb"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_8_firstbombbomb) );
				} 
				else if(strKind.equals("achievement_9_firstbombcopy"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_9_firstbombcopy) );
				} 
				else if(strKind.equals("achievement_10_firstcopycopy"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_10_firstcopycopy) );
				} 
				else if(strKind.equals("achievement_11_10comboover"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_11_10comboover) );
				} 
				else if(strKind.equals("achievement_12_first3starstage"))
				{
					Games.Achievements.unlock(activity.getApiClient(), activity.getString(R.string.achievement_12_first3starstage) );
				} 
				else if(strKind.equals("achievement_2_50thclear_p"))
				{
					// The game passes a running total, not a step. Only a total above the last
					// known count is sent, as the achievement's steps. Example: total 12 with a
					// stored count of 9 sets 12 steps and stores 12. A total of 9 or less sends
					// nothing, and the server keeps the higher count, so repeated or stale totals,
					// or one sent before the server's counts are loaded, never count twice.
					int diff = totalsteps - m_progressData.achievement_2_50thclear_p;
					if (diff > 0)
					{
						m_progressData.achievement_2_50thclear_p += diff;
						Games.Achievements.setSteps(activity.getApiClient(), activity.getString(R.string.achievement_2_50thclear_p), totalsteps);
					}
				} 
				else if(strKind.equals("achievement_4_100winmulti_p"))
				{
					// Same running-total rule as the clear counter, applied to the multiplayer win
					// count in its own m_progressData field.
					int diff = totalsteps - m_progressData.achievement_4_100winmulti_p;
					if (diff > 0)
					{
						m_progressData.achievement_4_100winmulti_p += diff;
						Games.Achievements.setSteps(activity.getApiClient(), activity.getString(R.string.achievement_4_100winmulti_p), totalsteps);
					}
				} 
				else if(strKind.equals("achievement_13_300starcollect_p"))
				{
					// The three star-collection achievements follow the same rule; for example a
					// cached 280 and a total of 300 sets 300 steps and caches 300.
					int diff = totalsteps - m_progressData.achievement_13_300starcollect_p;
					if (diff > 0)
					{
						m_progressData.achievement_13_300starcollect_p += diff;
						Games.Achievements.setSteps(activity.getApiClient(), activity.getString(R.string.achievement_13_300starcollect_p), totalsteps);
					}
				} 
				else if(strKind.equals("achievement_14_600starcollect_p"))
				{
					int diff = totalsteps - m_progressData.achievement_14_600starcollect_p;
					if (diff > 0)
					{
						m_progressData.achievement_14_600starcollect_p += diff;
						Games.Achievements.setSteps(activity.getApiClient(), activity.getString(R.string.achievement_14_600starcollect_p), totalsteps);
					}
				} 
				else if(strKind.equals("achievement_15_1200starcollect_p"))
				{
					int diff = totalsteps - m_progressData.achievement_15_1200starcollect_p;
					if (diff > 0)
					{
						m_progressData.achievement_15_1200starcollect_p += diff;
						Games.Achievements.setSteps(activity.getApiClient(), activity.getString(R.string.achievement_15_1200starcollect_p), totalsteps);
					}
				} 
			}
			break;
			
			// invite
			case MSG_INVITE:
			{
				if (JniMethods.checkNetSilent()) {
					// Opens the opponent picker; the chosen players come back under
					// RC_SELECT_PLAYERS.
					setInvitePlayers(); 
				}
			}
			break;

			case MSG_INVITE_VIEW:
			{
				// Opens the invitation inbox; the chosen invitation comes back under
				// RC_INVITATION_INBOX.
				if (JniMethods.checkNetSilent()) setSeeInvitations(); 
			}
			break;
			
			case MSG_LOGININVITEOK:
			{
				// Joins using the invitation ID the activity holds from sign-in; native code sends
				// this command after receiving gcminviteed.
				if (JniMethods.checkNetSilent()) acceptInviteToRoom(activity.getInvitationId()); 
			}
			break;
			
			case MSG_GAMEINVITEOK:
			{
				if (JniMethods.checkNetSilent()) { 
					// Joins using the ID saved by onInvitationReceived, then clears it so the same
					// ID is not used twice.
					acceptInviteToRoom(mIncomingInvitationId); 
					mIncomingInvitationId = null;
				}
			}
			break;
			
			// Ping and unknown codes do nothing.
			case MSG_PING:
			default:
				break;
			}
		} catch ( Exception ex) {}
	}
	
	/**
	 * Static, and holds the listener only weakly, so queued messages do not keep it reachable;
	 * once the listener is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler 
	{
		private final WeakReference<MxPlayGameMultiListener> mListener; 
		public MyHandler(MxPlayGameMultiListener listener) 
		{
			mListener = new WeakReference<MxPlayGameMultiListener>(listener); 
		}
		@Override 
		public void handleMessage(Message msg)
		{ 
			MxPlayGameMultiListener listener = mListener.get(); 
			if (listener != null)
			{
				listener.handleMessage(msg); 
			}
		} 
	}
	
	public int payid=0;
	/**
	 * Entry point for native calls. It parses the JSON, reads "cmd", posts a handler message and
	 * returns at once, so real results arrive later through NativeMxPlayGameMessageEnd. The return
	 * value is "{}" except when the input or its "cmd" cannot be parsed, which gives
	 * {"ret_code":"50001"}. Example: {"cmd":"changeleaderboard_2","value":7} posts
	 * MSG_LEADERBOARD_2 with data 7.
	 */
	public String mxPlayGameMessage(String message)
	{

		JSONObject retMessage = new JSONObject();
		try 
		{ 
			JSONObject jsonMessage = new JSONObject(message);		

			String command = jsonMessage.getString(PLAYGAME_KEY_COMMAND);

			// An unrecognised cmd posts nothing and still returns "{}".
			if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_LOGIN ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_GOOLOGIN);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}
			
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_LOGOUT ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_GOOLOGOUT);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}
			
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_LEADERBOARD);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_1 ) )
			{
				try
				{
					// Each branch has its own catch, so a missing or non-numeric "value" drops
					// only this command and the call still returns "{}".
					int win = jsonMessage.getInt("value");

					Message msg = Message.obtain(handler, MSG_LEADERBOARD_1);
					Bundle bundle = new Bundle();
					bundle.putInt("data", win);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_2 ) )
			{
				try
				{
					int win = jsonMessage.getInt("value");

					Message msg = Message.obtain(handler, MSG_LEADERBOARD_2);
					Bundle bundle = new Bundle();
					bundle.putInt("data", win);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_3 ) )
			{
				try
				{
					int win = jsonMessage.getInt("value");

					Message msg = Message.obtain(handler, MSG_LEADERBOARD_3);
					Bundle bundle = new Bundle();
					bundle.putInt("data", win);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_4 ) )
			{
				try
				{
					int win = jsonMessage.getInt("value");

					Message msg = Message.obtain(handler, MSG_LEADERBOARD_4);
					Bundle bundle = new Bundle();
					bundle.putInt("data", win);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_ACHIEVEMENT);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}
			
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT ) )
			{
				try
				{
					// "value" is the achievement name and "subvalue" the count or running total;
					// if either is missing, the command is dropped.
					String sendMsg = jsonMessage.getString("value");
					int step = jsonMessage.getInt("subvalue");
					Message msg = Message.obtain(handler, MSG_ACHIEVEMENT_UNLOCK);
					Bundle bundle = new Bundle();
					bundle.putString("kind", sendMsg);
					bundle.putInt("step", step);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}
			
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_INVITE ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_INVITE);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}
 
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_INVITE_VIEW);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK ) )
			{
				// The GCM form maps to MSG_LOGININVITEOK and the in-game form to MSG_GAMEINVITEOK;
				// native code sends them after onSignInSucceeded or setAcceptPopupInvitation tells
				// it about an invitation.
				try
				{
					Message msg = Message.obtain(handler, MSG_LOGININVITEOK);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_GAMEINVITEOK);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_GAMESTART);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH ) )
			{
				try
				{
					Message msg = Message.obtain(handler, MSG_GAMEEND);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_GAMESTART ) )
			{
				try
				{
					// Sent by native code when its game scene begins; startGame hides the spinner
					// shown by waitGameStart and zeroes the byte counters.
					Message msg = Message.obtain(handler, MSG_GAMESCENESTART);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA ) )
			{
				try
				{
					String sendMsg = jsonMessage.getString("value");
					Message msg = Message.obtain(handler, MSG_CHANGEJAVADATA);
					Bundle bundle = new Bundle();
					bundle.putString("msg", sendMsg);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}
			
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE ) )
			{
				try
				{
					// "rmsg" is the raw text to broadcast; it is sent as bytes in the platform's
					// default charset.
					String sendMsg = jsonMessage.getString("rmsg");
					Message msg = Message.obtain(handler, MSG_SENDBROADMESSAGE);
					Bundle bundle = new Bundle();
					bundle.putString("msg", sendMsg);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE ) )
			{
				try
				{
					String sendMsg = jsonMessage.getString("rmsg");
					Message msg = Message.obtain(handler, MSG_SENDBROADMESSAGE_UNREACH);
					Bundle bundle = new Bundle();
					bundle.putString("msg", sendMsg);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			
			// send message(id)
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO ) )
			{
				try
				{
					// "pid" is a room participant ID, not a player ID. All three keys are
					// required, and "udp" true selects unreliable delivery.
					String sendMsg = jsonMessage.getString("rmsg");
					String sendPid = jsonMessage.getString("pid");
					boolean budp = jsonMessage.getBoolean("udp");

					Message msg = Message.obtain(handler, MSG_SENDTOMESSAGE);
					Bundle bundle = new Bundle();
					bundle.putString("msg", sendMsg);
					bundle.putString("pid", sendPid);
					bundle.putBoolean("udp", budp);

					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}
			
			else if ( command.equals( PLAYGAME_VALUE_COMMAND_GOO_REQUEST_ITEMPRICE ) )
			{
				try
				{
					String pids = jsonMessage.getString("pids");
					
					// The "pids" text is parsed as a JSON array of objects with a "pid" field; for
					// example [{"pid":"a"},{"pid":"b"}] gives the list [a, b].
					JSONArray jarray = new JSONArray(pids);
					ArrayList<String> pidArrays = new ArrayList<String>();
					for(int i=0; i < jarray.length(); i++){
					    JSONObject jObject = jarray.getJSONObject(i);
					    String name = jObject.getString("pid");
					    pidArrays.add(name);
					}
					Message msg = Message.obtain(handler, MSG_REQ_ITEMPRICE);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("data", pidArrays);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {}
			}

			
		} catch (JSONException e) { 

			// Reached only when the outer JSON or its "cmd" fails to parse; the error code is the
			// only content of the reply.
			e.printStackTrace();
			try {
				retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_ERROR );

			} catch (JSONException e1) {

				e1.printStackTrace();
			} 
		}
		return retMessage.toString(); 

	}

	/**
	 * Wraps a sub-command payload as the "rmsg" text of an onsetdata reply, so native code
	 * receives nested JSON, for example
	 * {"cmd":"onsetdata","ret_code":"0","rmsg":"{\"setdatacom\":\"oppout\"}"}.
	 */
	public void setData( String data )
	{
		JSONObject retMessage = new JSONObject();

		try
		{
			retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_SETDATA );
			retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_SUCCESS);
			retMessage.put( PLAYGAME_KEY_MESSAGE , data);

		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
	}

	public void onSignInFailed() 
	{
		// State and spinner reset before the network check, so they are cleared even when offline
		// and no reply is sent.
		m_bDisconnected = true;
		dismissSpinner();

		if ( !JniMethods.checkNetSilent() )
		{
			return;
		}

		JSONObject retMessage = new JSONObject();

		try
		{
			retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_LOGIN );
			retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_FAIL );	

		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
	}
	
	/**
	 * Registers the invitation listener, starts an async reload of achievement counts into
	 * m_progressData, reports a pending invitation, sends the login success, and loads the save
	 * once. These steps are skipped offline except the state flag and loginname.
	 */
	public void onSignInSucceeded() 
	{
		m_bDisconnected = false;

		dismissSpinner();
		if (loginname == null) loginname = "local";

		if ( !JniMethods.checkNetSilent() )
		{
			return;
		}

		// Needed so that invitations arriving while in the game reach onInvitationReceived.
		Games.Invitations.registerInvitationListener(activity.getApiClient(), this);
		// true forces a reload from the server, so the cached counts match the server and are not
		// taken from a local cache.
		Games.Achievements.load( activity.getApiClient(), true ).setResultCallback(mLoadAchievementsResultCallback);


		// gcminviteed goes out before the login reply; native code answers with gcminviteedok,
		// which joins through MSG_LOGININVITEOK.
		if (activity.getInvitationId() != null)
		{
			JSONObject retMessage = new JSONObject();

			try
			{
				retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED );
				retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_SUCCESS );

			} catch (JSONException e) { 

				e.printStackTrace();
			} 
			NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
		}

		JSONObject retMessage = new JSONObject();

		try
		{
			retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_LOGIN );
			retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_SUCCESS );	

		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
		// mAlreadyLoadedState turns true only after a snapshot's contents are read, so each
		// sign-in retries the load of currentSaveName until one succeeds.
		if (!mAlreadyLoadedState)
		{
			loadFromSnapshot( null );
		}
	}



	/**
	 * Always reports a successful logout and marks the listener disconnected, which stops further
	 * snapshot work.
	 */
	public void onSignOut() 
	{
		m_bDisconnected = true;

		JSONObject retMessage = new JSONObject();

		try
		{
			retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_LOGOUT );
			retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_SUCCESS );

		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
	}

	/**
	 * The response code is not included in the reply; callers that want it append it to the
	 * message in brackets.
	 */
	public void onError(int response, String message) 
	{
		dismissSpinner();

		JSONObject retMessage = new JSONObject();

		try
		{
			retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_ONERROR );
			retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_ERROR );
			retMessage.put( PLAYGAME_KEY_MESSAGE , message );

		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
	}
	
	/**
	 * Must receive the activity's results. The first switch handles the Play Games screens and
	 * price results; the snapshot codes below run only when the network check passes.
	 * resolveSnapshotConflict also calls this with RESULT_OK and an intent it builds itself.
	 */
	public void onActivityResult( int requestCode , int responseCode , Intent intent )
	{
		switch (requestCode) {
		case RC_UNUSED:
			// we got the result from the leaderboard or achievement UI
			dismissSpinner();
			if (responseCode != Activity.RESULT_OK) 
			{
				// Marks the listener disconnected at once, so snapshot work stops before the
				// posted logout runs.
				if ( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED )
				{
					try
					{
						Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
						handler.sendMessage(msg);

					} catch (Exception e) {}
					m_bDisconnected = true;
				}

			}
			break;

		case RC_SELECT_PLAYERS:
			// we got the result from the "select players" UI -- ready to create the room
			dismissSpinner();
			// Only RESULT_OK creates a room; a cancel just closes the spinner.
			if (responseCode == Activity.RESULT_OK) { 
				handleSelectPlayersResult(responseCode, intent);

			} else if ( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ) {
				try
				{
					Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
					handler.sendMessage(msg);

				} catch (Exception e) {}
				m_bDisconnected = true;
			}
			break;
		case RC_INVITATION_INBOX:
			// we got the result from the "select invitation" UI (invitation inbox). We're
			// ready to accept the selected invitation:
			dismissSpinner();
			// An accepted invitation joins the room; any result other than OK or
			// reconnect-required only closes the spinner.
			if (responseCode == Activity.RESULT_OK) { 
				handleInvitationInboxResult(responseCode, intent);
			} else if ( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ) { 
				try
				{
					Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
					handler.sendMessage(msg);

				} catch (Exception e) {}
				m_bDisconnected = true;
			}
			break;
		case RC_WAITING_ROOM:
			// we got the result from the "waiting room" UI.
			dismissSpinner();
			// RESULT_OK means the waiting room's start condition was met; waitGameStart shows a
			// spinner until native code sends "gamestart" or the ten-second timeout runs out.
			if (responseCode == Activity.RESULT_OK) { 
				// ready to start playing
				waitGameStart();
			} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				// Leaving the waiting room and cancelling both leave the room and send an error
				// text; onLeftRoom later sends myoutend as well.
				leaveRoom(); 
				onError(responseCode,activity.getString(R.string.goo_wait_out));
			} else if (responseCode == Activity.RESULT_CANCELED) 
			{ 
				leaveRoom(); 
				onError(responseCode,activity.getString(R.string.goo_user_cancel)); }
			break;
		case PaymentManager.RC_REQUEST_ITEM_PRICE:
			// The "data" extra holds the price JSON text; it goes through the handler like the
			// other commands.
			if(responseCode == Activity.RESULT_OK && intent!=null)
			{ 
				Message msg = Message.obtain(handler, MSG_SET_ITEMPRICE);
				Bundle bundle = new Bundle();
				String data = intent.getStringExtra("data");
				bundle.putString("data", data);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			break;
		} 


		if (JniMethods.checkNetSilent())
		{
			if(requestCode == RC_LIST_SAVED_GAMES) 
			{
				if (intent != null) 
				{ 
					// A chosen saved game becomes the current save name and is loaded.
					if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) 
					{ // Load a snapshot.
						SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
						currentSaveName = snapshotMetadata.getUniqueName();

						loadFromSnapshot(snapshotMetadata);
					} else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) 
					{ // Create a new snapshot named with a unique string
						// A random value below 2^281 printed in base 13 gives a new save name that
						// is unlikely to match an existing one; saveSnapshot(null) then opens it
						// by name and creates it.
						String unique = new BigInteger(281, new Random()).toString(13); 
						currentSaveName = "snapshotTemp-" + unique; 
						// Create the new snapshot 
						saveSnapshot(null); 
					}
				}
			} else if( requestCode == RC_SELECT_SNAPSHOT ) {
				if(responseCode ==  Activity.RESULT_OK && intent != null) 
				{
					if (intent.hasExtra(SNAPSHOT_METADATA)) 
					{ 
						SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SNAPSHOT_METADATA);
						currentSaveName = snapshotMetadata.getUniqueName();
						loadFromSnapshot(snapshotMetadata); 
					} 
				}
			} else if (requestCode == RC_LOAD_SNAPSHOT) {
				if (responseCode == Activity.RESULT_OK && intent != null) { 
					if (intent.hasExtra(SNAPSHOT_METADATA)) 
					{ 
						// The intent built by resolveSnapshotConflict carries no CONFLICT_ID, so a
						// re-entered load takes the plain load path.
						String conflictId = intent.getStringExtra(CONFLICT_ID); 
						int retryCount = intent.getIntExtra(RETRY_COUNT, MAX_SNAPSHOT_RESOLVE_RETRIES); 
						SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SNAPSHOT_METADATA);
						// With no conflict the snapshot loads directly; otherwise the conflict is
						// resolved first and the load re-enters through this method.
						if (conflictId == null) { 
							loadFromSnapshot(snapshotMetadata); 
						} else { 
							// Handle conflict
							resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata); 
						} 
					}
				}
			} else if (requestCode == RC_SAVE_SNAPSHOT) {
				if (responseCode == Activity.RESULT_OK && intent != null) { 
					if (intent.hasExtra(SNAPSHOT_METADATA)) 
					{ 
						String conflictId = intent.getStringExtra(CONFLICT_ID); 
						int retryCount = intent.getIntExtra(RETRY_COUNT, MAX_SNAPSHOT_RESOLVE_RETRIES); 
						SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SNAPSHOT_METADATA); 
						if (conflictId == null) { 
							saveSnapshot(snapshotMetadata); 
						} else { 
							//Handle conflict
							resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata); 
						} 
					} 
				}
			}
		}
	}

	// Activity responded to Select Players UI. if the responseCode
	// is RESULT_OK, we're happy. Any other response code, we don't.
	public void handleSelectPlayersResult(int response, Intent data) {
		// Named invitees come from the picker; automatch criteria are built only when either bound
		// is positive, with an exclusive bitmask of 0.
		if (response != Activity.RESULT_OK) {
			return;
		}

		// get the invitee list
		ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

		// get the automatch criteria
		Bundle autoMatchCriteria = null;
		int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
		int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
		// Example: a picker with no named invitees and min = max = 1 creates criteria for one
		// automatched opponent.
		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
					minAutoMatchPlayers, maxAutoMatchPlayers, 0);
		} else {
			autoMatchCriteria = null;
		}


		// create the room
		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		// This object is set as both the message and the room status listener; the result of
		// creating the room arrives in onRoomCreated.
		rtmConfigBuilder.addPlayersToInvite(invitees);
		rtmConfigBuilder.setMessageReceivedListener(this);
		rtmConfigBuilder.setRoomStatusUpdateListener(this);
		if (autoMatchCriteria != null) 
		{
			rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}
		// The spinner, screen-on flag and game reset come before create, because the callbacks
		// that undo them may arrive soon after.
		showSpinner();
		keepScreenOn();
		resetGameVars();
		Games.RealTimeMultiplayer.create(activity.getApiClient(), rtmConfigBuilder.build());
	}

	// Activity responded to Invitation Inbox UI. if the responseCode
	// is RESULT_OK, we're happy. Any other response code, we don't.
	public void handleInvitationInboxResult(int response, Intent data) {
		// Reads the chosen invitation from the result extras and joins it.
		if (response == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			Invitation inv = extras.getParcelable(Multiplayer.EXTRA_INVITATION);
			acceptInviteToRoom(inv.getInvitationId());
		}
	}
	// Show the select-opponents UI
	public void setInvitePlayers()
	{
		if ( !JniMethods.checkNetSilent() ) return;

		// A minimum and maximum of one opponent make every game created from the picker a
		// two-player game.
		Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(activity.getApiClient(), 1, 1);
		showSpinner();
		activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
	}	
	
	// Show the invitations
	public void setSeeInvitations()
	{
		if ( !JniMethods.checkNetSilent() ) return;
		// The inbox result is handled in onActivityResult under RC_INVITATION_INBOX.
		Intent intent = Games.Invitations.getInvitationInboxIntent(activity.getApiClient());
		showSpinner();
		activity.startActivityForResult(intent, RC_INVITATION_INBOX);
	}

	// Listener for invitations Received
	String mIncomingInvitationId = null;

	/**
	 * Saves the invitation ID and shows a dialog that cannot be cancelled, with the inviter's
	 * name. Yes does not join directly: it tells native code, which answers with googleinviteedok,
	 * and MSG_GAMEINVITEOK then joins with the saved ID. A second invitation before an answer
	 * replaces the saved ID.
	 */
	public void onInvitationReceived(Invitation invitation) {
		mIncomingInvitationId = invitation.getInvitationId();

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
		alt_bld.setMessage(activity.getString(R.string.goo_invite_rcv_msg) + "\n(" + invitation.getInviter().getDisplayName() +")" ).setCancelable(false)
		.setPositiveButton(R.string.goo_invite_rcv_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setAcceptPopupInvitation();
			}
		})
		.setNegativeButton(R.string.goo_invite_rcv_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Action for 'NO' Button
				mIncomingInvitationId = null;
				// No clears the saved ID before closing, so a later "ok" from native code has no
				// ID from this invitation.
				dialog.cancel();
			}
		});

		AlertDialog alert = alt_bld.create();

		alert.setTitle(R.string.goo_invite_rcv_title);
		alert.setIcon(R.drawable.icon);

		alert.show();
	}

	public void onInvitationRemoved(String invitationId) 
	{
	}


	/**
	 * Only tells native code the player accepted; the join waits for native code's
	 * googleinviteedok reply.
	 */
	public void setAcceptPopupInvitation()
	{

		JSONObject retMessage = new JSONObject();

		try
		{
			retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_INVITEED );
			retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_SUCCESS );
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
		NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );
	}

	// Accept the given invitation.
	public void acceptInviteToRoom(String invId) 
	{
		// accept the invitation
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		// Uses the same variant as quick games.
		roomConfigBuilder.setVariant(VAR_GAMEID);
		roomConfigBuilder.setInvitationIdToAccept(invId).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
		showSpinner();

		keepScreenOn();
		resetGameVars();
		// The join result arrives in onJoinedRoom, which opens the waiting room on success.
		Games.RealTimeMultiplayer.join(activity.getApiClient(), roomConfigBuilder.build());
	}

	/**
	 * Caches the player's own identity for this room. getParticipantId maps the signed-in player
	 * ID to this room's participant ID. mRoomId is set here as well because joiners never get
	 * onRoomCreated. Native code then receives setmy with four fields.
	 */
	@Override
	public void onConnectedToRoom(Room room) {
		//get participants and my ID:
		mRoomId = room.getRoomId();
		mParticipants = room.getParticipants();
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(activity.getApiClient()));
		mMyPlayerId = room.getParticipant(mMyId).getPlayer().getPlayerId();
		mMyDisplayName = room.getParticipant(mMyId).getDisplayName();
		mMyPlayerName = room.getParticipant(mMyId).getPlayer().getDisplayName();


		JSONObject retMessage = new JSONObject();
		try 
		{ 
			retMessage.put( PLAYGAME_SETDATA_COMMAND , PLAYGAME_SETDATA_COMMAND_VALUE_SETMY );
			retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_REALNAME , mMyDisplayName );
			retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_NAME , mMyPlayerName );
			retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_ID , mMyPlayerId );
			retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID , mMyId );
		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		setData(retMessage.toString());
	}

	/**
	 * On failure native code gets an error with the status in brackets; on success the room ID is
	 * kept so leaveRoom can work before the game starts.
	 */
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		dismissSpinner();
		if (statusCode != GamesStatusCodes.STATUS_OK) 
		{
			showErrorMessage(statusCode, "onRoomCreated room:" + statusCode);

			onError(statusCode,activity.getString(R.string.goo_roomcreatefail) + "[" + statusCode + "]");

			return;
		}

		// save room ID so we can leave cleanly before the game starts.
		mRoomId = room.getRoomId();

		// show the waiting room UI
		showWaitingRoom(room);
	}


	// The method that shows the waiting room
	public void showWaitingRoom(Room room)
	{
		// The third argument is the minimum participants needed to start, so the waiting room
		// returns OK once two players are connected.
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(activity.getApiClient(), room, 2); 
		activity.startActivityForResult(i, RC_WAITING_ROOM);
	}


	@Override
	public void onRoomConnected(int statusCode, Room room) {
		dismissSpinner();
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			showErrorMessage(statusCode, "onRoomCreated room:" + room);

			onError(statusCode,activity.getString(R.string.goo_roomconfail) + "[" + statusCode + "]");

			return;
		}
		mParticipants = room.getParticipants();

		if (mRoomId != null)
		{
			JSONObject retMessage = new JSONObject();
			try 
			{ 
				retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_GAMEMSG_KEY_MYDATA );
				retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_REALNAME , mMyDisplayName );
				retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_NAME , mMyPlayerName );
				retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_ID , mMyPlayerId );
				retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID , mMyId );
			} catch (JSONException e) { 

				e.printStackTrace();
			} 
			broadcastMessage(retMessage.toString(), false);

			// Skips this player and anyone not in STATUS_JOINED, matching the send filters.
			for (Participant p : mParticipants) {
				String pid = p.getParticipantId();
				if (pid.equals(mMyId))
					continue;
				if (p.getStatus() == Participant.STATUS_JOINED) {
					String oppname = p.getDisplayName();
					JSONObject retMessage_2 = new JSONObject();
					try 
					{ 
						retMessage_2.put( PLAYGAME_SETDATA_COMMAND , PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP );
						retMessage_2.put( PLAYGAME_SETDATA_SETOPP_KEY_NAME , oppname );
					} catch (JSONException e) { 

						e.printStackTrace();
					} 
					setData(retMessage_2.toString());
				}

			}
		}

	}

	// Activity is going to the background. We have to leave the current room.
	public void onStop() {
		// if we're in a room, leave it.
		leaveRoom();
		// stop trying to keep the screen on
		stopKeepingScreenOn();
	}

	public void onStart() 
	{
	}


	/**
	 * Replaces the cached participant list only when a room is given; a null room keeps the old
	 * list.
	 */
	void updateRoom(Room room) {
		if (room != null) {
			mParticipants = room.getParticipants();
		}
		if (mParticipants != null) {
		}
	}

	/**
	 * Spinner and screen flag are cleared every time; the actual leave needs network, a connected
	 * client and a current room. Clearing mRoomId stops sends and received-message forwarding at
	 * once, before onLeftRoom confirms.
	 */
	public void leaveRoom()
	{

		dismissSpinner();
		stopKeepingScreenOn();

		if ( !JniMethods.checkNetSilent() ) return;
		if (!activity.getApiClient().isConnected()) return;

		if (mRoomId != null) 
		{
			Games.RealTimeMultiplayer.leave(activity.getApiClient(), this, mRoomId);
			mRoomId = null;
		}
	}


	/**
	 * Automatches exactly one opponent in the VAR_GAMEID variant; the result arrives in
	 * onRoomCreated and then the waiting room opens.
	 */
	public void startQuickGame() {
		// quick-start a game with 1 randomly selected opponent
		final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);

		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		rtmConfigBuilder.setVariant(VAR_GAMEID);
		rtmConfigBuilder.setMessageReceivedListener(this);
		rtmConfigBuilder.setRoomStatusUpdateListener(this);
		rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		showSpinner();
		keepScreenOn();
		resetGameVars();
		Games.RealTimeMultiplayer.create(activity.getApiClient(), rtmConfigBuilder.build());
	}

	/**
	 * The spinner stays up until startGame dismisses it or the ten-second timer closes it.
	 */
	public void waitGameStart()
	{
		showSpinner();
	}

	/**
	 * Zeroes the byte counters so they measure only the match that starts now.
	 */
	public void startGame() {

		dismissSpinner();
		msgsndTotalLen = 0;
		msgrcvTotalLen = 0;

	}


	public void resetGameVars()
	{

	}

	public void showSpinner() 
	{
		// Closes any earlier dialog and cancels its timer first, so only the newest spinner is
		// tracked and can be dismissed.
		dismissSpinner();
		// The last argument false makes the dialog indeterminate; it has no cancel listener.
		mProgressDialog = ProgressDialog.show(activity, "", "Please Wait", false);
		// The task runs on the Timer's own thread 10000 ms later, so a spinner that no callback
		// clears closes after ten seconds.
		TimerTask timerTask = new TimerTask() { 
			@Override 
			public void run() { 
				dismissSpinner(); 
			} 
		}; 
		mSpinnerTimer = new Timer(); 
		mSpinnerTimer.schedule(timerTask, 10000);
	}

	public void dismissSpinner() 
	{
		// Either field may be null before the first spinner; the fields are not cleared, so
		// repeated calls only cancel and dismiss again.
		if (mSpinnerTimer != null) mSpinnerTimer.cancel();
		if (mProgressDialog != null) mProgressDialog.dismiss();
	}


	/**
	 * Clears the room ID so sends and forwarding stop, then tells native code with disconroom.
	 */
	@Override
	public void onDisconnectedFromRoom(Room room) {
		dismissSpinner();
		mRoomId = null;

		JSONObject retMessage = new JSONObject();
		try 
		{ 
			retMessage.put( PLAYGAME_SETDATA_COMMAND , PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM );
		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		setData(retMessage.toString());
	}

	/**
	 * The OK button has an empty handler; pressing it just closes the dialog.
	 */
	public void showWarning(String title, String message) 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( activity );
		alertDialogBuilder.setTitle(title).setMessage(message);
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {}
		});
		mAlertDialog = alertDialogBuilder.create();
		mAlertDialog.show();
	}

	public void keepScreenOn()
	{
		// Set while creating or joining a room and cleared by leaveRoom and stopKeepingScreenOn.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void stopKeepingScreenOn() 
	{
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	////////////////////////////////////
	// Save data




	public void changeSaveData( String data )
	{
		// The text is always kept in memory; a snapshot write is started only while signed in.
		m_saveString = new String( data );

		if (!m_bDisconnected)
		{
			saveSnapshot(null);
		}
	}

	/**
	 * Sends the current save text and loginname to native code as checksavedata; loadFromSnapshot
	 * calls it from its background thread after reading a snapshot.
	 */
	public void checkSaveData()
	{
		JSONObject retMessage = new JSONObject();
		try 
		{
			String s_data = new String( m_saveString );

			retMessage.put( PLAYGAME_SETDATA_COMMAND , PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA );
			retMessage.put( PLAYGAME_KEY_DATA , s_data );
			retMessage.put( PLAYGAME_SETDATA_SETMYLOGINNAME_KEY_VALUE , loginname ); 

		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		setData(retMessage.toString());
	}

	/**
	 * A helper is built for each price query and disposed when it ends; null means no query is
	 * running.
	 */
	IabHelper mHelper = null;
	boolean bIapHelperSetupOk = false;

	public void getItemPriceData(final ArrayList<String> itemIds)
	{
		// A request that arrives while a query is running is ignored.
		if( mHelper == null )
		{
			mHelper = new IabHelper(activity, VAR_GAMEID+"", "0");
			mHelper.enableDebugLogging(false);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				// Failed setup disposes and nulls the helper so the next request starts over;
				// successful setup queries details for the requested IDs.
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						bIapHelperSetupOk = false;
						try {if (mHelper != null) mHelper.dispose();} catch ( Exception e) {}
						mHelper = null;
					}
					else
					{
						bIapHelperSetupOk = true;
						// IAB is set up; query the prices of the requested items.
						try 
						{
							mHelper.queryInventoryAsync(true, itemIds, mGotInventoryListener);
						} catch (Exception e ) {}
					}
				}
			});
		}
	}

	/**
	 * Builds a JSON object that maps each product ID to its formatted price, for example
	 * {"id1":"1.00"}, and sends it through setItemPriceData. The helper is disposed on failure
	 * and, through finally, on success.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				// handle error here
				try {if (mHelper != null) mHelper.dispose();} catch ( Exception e) {}
				mHelper = null;
			} else {

				try
				{
					Map<String,SkuDetails> skuMap = inventory.mSkuMap;

					JSONObject jsonObj = new JSONObject();
					Set<String> pids = skuMap.keySet();
					Iterator<String> iter = pids.iterator();
					while ( iter.hasNext() ) {
						String key = iter.next();
						SkuDetails sku = skuMap.get(key);
						jsonObj.put(key, sku.getPrice());
					}
					setItemPriceData(jsonObj.toString());
				} catch ( Exception e) {
				} finally {
					try {if (mHelper != null) mHelper.dispose();} catch ( Exception e) {}
					mHelper = null;
				}
			}
		}
	};
	/**
	 * Wraps the price JSON text as "value" in a setitemprice payload.
	 */
	public void setItemPriceData( String data )
	{
		JSONObject retMessage = new JSONObject();
		try 
		{ 
			retMessage.put( PLAYGAME_SETDATA_COMMAND , PLAYGAME_SETDATA_COMMAND_VALUE_SETITEMPRICE );
			retMessage.put( PLAYGAME_SETDATA_SETOPP_KEY_VALUE , data );

		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		setData(retMessage.toString());
	}


	////////////////////////////////////////////////
	//////////////////////// Snapshot function//////
	////////////////////////////////////////////////

	public void loadFromSnapshot(final SnapshotMetadata snapshotMetadata) 
	{	
		// Needs a connected client, sign-in, network and m_bDisconnected false; otherwise nothing
		// happens and native code gets no reply. The open runs in an AsyncTask because await
		// blocks and must not run on the main thread.
		if ( activity.getApiClient().isConnected() && activity.isSignedIn() && JniMethods.checkNetSilent() && m_bDisconnected == false )
		{
			AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

				@Override
				protected Integer doInBackground(Void... params) {
					int status = 0;
					try 
					{
						Snapshots.OpenSnapshotResult result;
						// With metadata that has a name it opens that exact snapshot; otherwise it
						// opens currentSaveName and creates it if missing.
						if(snapshotMetadata != null && snapshotMetadata.getUniqueName() != null ) {
							result = Games.Snapshots.open( activity.getApiClient(), snapshotMetadata).await();
						} else {
							result = Games.Snapshots.open( activity.getApiClient(), currentSaveName, true).await();
						}

						status = result.getStatus().getStatusCode(); 
						Snapshot snapshot = null;
						// On a conflict the newer of the two snapshots is taken and the status is
						// treated as OK.
						if (status == GamesStatusCodes.STATUS_OK) {
							snapshot = result.getSnapshot(); } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) { // unmerged conflicts
							snapshot = processSnapshotOpenResult(RC_LOAD_SNAPSHOT, result, 0); 
							if (snapshot != null) { status = GamesStatusCodes.STATUS_OK; }
						}
						if( snapshot != null ) { 
							try {
								// Bytes are decoded in the default charset, matching the getBytes
								// call in writeSnapshot.
								String content = new String(snapshot.getSnapshotContents().readFully());
								m_saveString = content;

								mAlreadyLoadedState = true;
								// The flag is set before checkSaveData, so later sign-ins do not
								// load again.
								checkSaveData();
							} catch ( Exception e) { e.printStackTrace();}
							// Closes without writing, since loading only reads.
							Games.Snapshots.discardAndClose( activity.getApiClient(), snapshot );
						}
					} catch (Exception e) { e.printStackTrace(); status = 0; }

					// An exception turns the status into 0, which onPostExecute does not report.
					return status;
				}

				@Override 
				protected void onPostExecute(Integer result)
				{
					// Runs on the main thread; only these three snapshot errors show a toast, and
					// any other status passes silently.
					if (result == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) 
					{
						Toast.makeText(activity.getBaseContext(), "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
					} else if (result == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
						Toast.makeText(activity.getBaseContext(), "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show(); 
					} else if (result == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) { 
						Toast.makeText(activity.getBaseContext(), "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show(); 
					}
				}
			};

			task.execute(); 
		}
	}

	/**
	 * False until a snapshot's contents are read; onSignInSucceeded loads only while it is false.
	 */
	boolean mAlreadyLoadedState = false;
	/**
	 * Opens the snapshot in the background, creating it by name if needed, then picks the snapshot
	 * and writes m_saveString on the main thread.
	 */
	public void saveSnapshot( final SnapshotMetadata snapshotMetadata ) 
	{
		if ( activity.getApiClient().isConnected() && activity.isSignedIn() && JniMethods.checkNetSilent() && m_bDisconnected == false )
		{
			AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> task = 
					new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {

						@Override
						protected Snapshots.OpenSnapshotResult doInBackground(Void... params) 
						{ 
							Snapshots.OpenSnapshotResult open = null;
							// The state is checked again in the background because sign-in can
							// change between scheduling and running; a failed check returns null
							// and nothing is written.
							if( activity.getApiClient().isConnected() && activity.isSignedIn() && m_bDisconnected == false )
							{
								// Open the snapshot, creating if necessary 
								try {
									if( snapshotMetadata == null )
									{
										open = Games.Snapshots.open( activity.getApiClient(), currentSaveName, true).await();
									}
									else
									{
										open = Games.Snapshots.open( activity.getApiClient(), snapshotMetadata).await();
									}
								} catch ( Exception e) {}
							}
							return open;
						}

						@Override 
						protected void onPostExecute(Snapshots.OpenSnapshotResult result) 
						{ 
							// A null or failed result gives a null snapshot, and writeSnapshot
							// returns early.
							Snapshot toWrite = processSnapshotOpenResult( RC_SAVE_SNAPSHOT,result, 0); 
							writeSnapshot(toWrite); 
						} 
					};

					task.execute(); 
		}

	} 

	/**
	 * Returns the snapshot for OK and for contents-unavailable. On a conflict it returns whichever
	 * snapshot was modified later, for example the conflicting one when the timestamps are 1000
	 * and 2000. Any other status or a null result gives null.
	 */
	Snapshot processSnapshotOpenResult(int requestCode,Snapshots.OpenSnapshotResult result, int retryCount) 
	{ 	
		Snapshot resolvedSnapshot = null; 
		// Only the local copy changes; the caller's retry count is unaffected.
		retryCount++; 
		if(result != null) {
			int status = result.getStatus().getStatusCode(); 
			if (status == GamesStatusCodes.STATUS_OK) { 
				return result.getSnapshot(); 
			} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) { 
				return result.getSnapshot(); 
			} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) { 
				Snapshot snapshot = result.getSnapshot();
				Snapshot conflictSnapshot = result.getConflictingSnapshot(); 
				// Resolve between conflicts by selecting the newest of 
				// the conflicting snapshots. 
				resolvedSnapshot = snapshot; 
				// The comparison is strict, so equal timestamps keep the first snapshot.
				if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot .getMetadata().getLastModifiedTimestamp()) {
					resolvedSnapshot = conflictSnapshot;
				}
				return resolvedSnapshot; 
			} 
		}
		return resolvedSnapshot; 
	} 

	// Writes the save string to the snapshot and commits it.
	private String writeSnapshot(Snapshot snapshot) 
	{ 		
		// The empty string is returned when the write is skipped or fails.
		String output = ""; 

		// The same gate as the load and save paths, checked again on the main thread just before
		// writing.
		if(!activity.getApiClient().isConnected() || !activity.isSignedIn() || !JniMethods.checkNetSilent() || m_bDisconnected)
			return output;
		
		// Set the data payload for the snapshot 
		if( snapshot == null )
			return output;
		
		try
		{
			// Stores the save text as default-charset bytes, replacing the snapshot's contents.
			snapshot.getSnapshotContents().writeBytes(m_saveString.getBytes()); 
	
			// Save the snapshot. 
			SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder() 
			.setDescription("Modified data at: " + Calendar.getInstance().getTime()).build(); 
	
			// Commits the new contents with a description that contains the current time.
			Games.Snapshots.commitAndClose( activity.getApiClient(), snapshot, metadataChange); 
			output = snapshot.toString();
		} catch (Exception e) { e.printStackTrace(); }

		return output; 
	}

	private void resolveSnapshotConflict( final int requestCode,
			final String conflictId,
			final int retryCount,
			final SnapshotMetadata snapshotMetadata ) {

		// Same state gate as load and save; when it fails, the conflict is left unresolved and
		// nothing is reported.
		if ( activity.getApiClient().isConnected() && activity.isSignedIn() && JniMethods.checkNetSilent() && m_bDisconnected == false )
		{
			AsyncTask<Void, Void,Snapshots.OpenSnapshotResult> task = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {

				@Override
				protected Snapshots.OpenSnapshotResult doInBackground(
						Void... voids) {

					Snapshots.OpenSnapshotResult open = null;
					// Opens by metadata when it has a unique name, otherwise by currentSaveName
					// with create enabled.
					if(snapshotMetadata.getUniqueName() != null) {
						open = Games.Snapshots.open(activity.getApiClient(),snapshotMetadata).await();
					}else {
						// Open the saved game using its name. 
						open = Games.Snapshots.open(activity.getApiClient(), currentSaveName,true).await(); 

					}


					Snapshots.OpenSnapshotResult result = null;

					try {
						// Resolves the conflict in favour of the snapshot just opened; an
						// exception leaves the result null.
						result = Games.Snapshots.resolveConflict(activity.getApiClient(), 
								conflictId,open.getSnapshot()).await();
					} catch ( Exception  e) {

					}
					return result;
				}
				@Override protected void onPostExecute(Snapshots.OpenSnapshotResult openSnapshotResult)
				{
					// Re-enters onActivityResult with the same request code and the frozen
					// metadata while retryCount is at most MAX_SNAPSHOT_RESOLVE_RETRIES. Example:
					// the default count 1 re-enters, and a count of 2 shows the failure toast.
					Snapshot snapshot = processSnapshotOpenResult(requestCode,openSnapshotResult,retryCount);
					if(retryCount <= MAX_SNAPSHOT_RESOLVE_RETRIES) 
					{
						if ( snapshot != null ) { 
							// The intent has no CONFLICT_ID, so onActivityResult takes its plain
							// load or save path.
							Intent data = new Intent("");
							data.putExtra(SNAPSHOT_METADATA, snapshot.getMetadata().freeze());
							onActivityResult(requestCode, Activity.RESULT_OK, data);
						}

					} else {
						String message = "Could not resolve snapshot conflicts";
						Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_LONG).show();
					}
				}
			};
			task.execute();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) 
	{
	}

	@Override
	public void onConnectionSuspended(int cause) 
	{
	}


	/**
	 * Copies the server's current steps for the five incremental achievements into m_progressData,
	 * matching each by its string resource ID, so the unlock path compares totals against server
	 * counts.
	 */
	ResultCallback<Achievements.LoadAchievementsResult> mLoadAchievementsResultCallback = new ResultCallback<Achievements.LoadAchievementsResult>(){

		@Override
		public void onResult(Achievements.LoadAchievementsResult result)
		{
			AchievementBuffer achievementbuffer = result.getAchievements();
			for( Achievement a : achievementbuffer)
			{
				// Only incremental achievements carry step counts; one-time achievements are
				// skipped.
				if( a.getType() == Achievement.TYPE_INCREMENTAL )
				{
					if( a.getAchievementId().equals( activity.getString(R.string.achievement_2_50thclear_p) ) )
						m_progressData.achievement_2_50thclear_p = a.getCurrentSteps();

					else if( a.getAchievementId().equals( activity.getString(R.string.achievement_4_100winmulti_p) ) )
						m_progressData.achievement_4_100winmulti_p = a.getCurrentSteps();

					else if( a.getAchievementId().equals( activity.getString(R.string.achievement_13_300starcollect_p) ) )
						m_progressData.achievement_13_300starcollect_p = a.getCurrentSteps();

					else if( a.getAchievementId().equals( activity.getString(R.string.achievement_14_600starcollect_p) ) )
						m_progressData.achievement_14_600starcollect_p = a.getCurrentSteps();

					else if( a.getAchievementId().equals( activity.getString(R.string.achievement_15_1200starcollect_p) ) )
						m_progressData.achievement_15_1200starcollect_p = a.getCurrentSteps();
				}
			}
			// Releases the buffer after the loop, as the library requires once the data has been
			// read.
			achievementbuffer.release();
		}
	};




	/////////////////////////////////////////
	/////// Send Message
	//////////////////////////////////////////


	String mRoomId = null;

	/**
	 * The latest list from onConnectedToRoom, onRoomConnected or updateRoom; broadcastMessage and
	 * sendToMessage go through it.
	 */
	ArrayList<Participant> mParticipants = null;

	/**
	 * This player's participant ID in the current room; both send methods skip it.
	 */
	String mMyId = null;
	/**
	 * Player ID, room display name and player display name, sent to native code in setmy and to
	 * opponents in sendmydata.
	 */
	String mMyPlayerId = null;
	String mMyDisplayName = null;
	String mMyPlayerName = null;

	/**
	 * Byte totals for the current match. A send adds its length once per call whatever the number
	 * of recipients; received text counts only while a room is set.
	 */
	public int msgsndTotalLen=0;
	public int msgrcvTotalLen=0;

	@Override
	public void onRoomAutoMatching(Room room) 
	{
	}

	/**
	 * On failure the error passes 0 as the response; on success the waiting room opens. mRoomId is
	 * set later by onConnectedToRoom.
	 */
	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			showErrorMessage(statusCode, "onRoomCreated room:" + room);

			onError(0,activity.getString(R.string.goo_waitroom_in_fail) + "[" + statusCode + "]");

			return;
		}

		// show the waiting room UI
		showWaitingRoom(room);
	}

	/**
	 * Sends myoutend to native code for every leave, whatever the status code.
	 */
	@Override
	public void onLeftRoom(int statusCode, String roomId) 
	{
		dismissSpinner();
		JSONObject retMessage = new JSONObject();
		try 
		{ 
			retMessage.put( PLAYGAME_SETDATA_COMMAND , PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND );
		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		setData(retMessage.toString());
	}

	@Override
	public void onP2PConnected(String participantId) 
	{
	}

	@Override
	public void onP2PDisconnected(String participantId) 
	{
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) 
	{
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) 
	{
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) 
	{
	}

	/**
	 * Sends oppout to native code whenever any peer leaves.
	 */
	@Override
	public void onPeerLeft(Room room, List<String> participantIds) 
	{
		dismissSpinner();
		JSONObject retMessage = new JSONObject();
		try 
		{ 
			retMessage.put( PLAYGAME_SETDATA_COMMAND , PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT );
		} catch (JSONException e) { 

			e.printStackTrace();
		} 
		setData(retMessage.toString());

	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) 
	{
	}

	/**
	 * Only clears the spinner; native code is not told here.
	 */
	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) 
	{		
		dismissSpinner();
	}

	@Override
	public void onRoomConnecting(Room room) 
	{
	}

	/**
	 * Decodes the bytes in the default charset and forwards the text as an onmessage reply with
	 * the text in rmsg. The sender's ID is not included, and messages that arrive with no room set
	 * are dropped.
	 */
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) 
	{
		byte[] buf = rtm.getMessageData();
		String receivedMessage = new String(buf);
		String sender = rtm.getSenderParticipantId();

		if (mRoomId != null)
		{
			// Counts the length after re-encoding; for example "abc" adds 3.
			msgrcvTotalLen += (receivedMessage.getBytes().length);
			JSONObject retMessage = new JSONObject();
			try 
			{  
				retMessage.put( PLAYGAME_KEY_COMMAND , PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE );
				retMessage.put( PLAYGAME_KEY_RETURN , PLAYGAME_VALUE_RETURN_SUCCESS );
				retMessage.put( PLAYGAME_KEY_MESSAGE , receivedMessage );
			} catch (JSONException e) { 

				e.printStackTrace();
			} 
			NativeMethods.NativeMxPlayGameMessageEnd( retMessage.toString() );                
		}
	}

	// Broadcast a message to all players in the room
	public void broadcastMessage( String message ,boolean unreliable)
	{
		// Nothing is sent or counted without a room ID.
		if (mRoomId != null) {
			
			byte[] sendBuf = message.getBytes();
			// Counted once per call: a 5-byte message to one opponent adds 5.
			msgsndTotalLen += sendBuf.length;
			
			// Sends go one by one to each joined participant other than this player.
			for (Participant p : mParticipants) {
				if (p.getParticipantId().equals(mMyId))
					continue;
				if (p.getStatus() != Participant.STATUS_JOINED)
					continue;
				
				if (unreliable == true) 
				{
					Games.RealTimeMultiplayer.sendUnreliableMessage(activity.getApiClient(), sendBuf, mRoomId, p.getParticipantId());
					continue;
				} else {
					// The null callback means reliable sends give no delivery confirmation here.
					Games.RealTimeMultiplayer.sendReliableMessage(activity.getApiClient(), null, sendBuf, mRoomId, p.getParticipantId());
				}
			}
		}
	}

	// Send a message to a specific player in the room
	public void sendToMessage( String pid , String message ,boolean unreliable)
	{
		// Same filters as broadcastMessage, plus a match on pid; a pid that is missing or not
		// joined sends nothing, but the byte counter still grows.
		if (mRoomId != null) {
			
			byte[] sendBuf = message.getBytes();
			msgsndTotalLen += sendBuf.length;
			
			for (Participant p : mParticipants) {
				if (p.getParticipantId().equals(mMyId))
					continue;
				if (p.getStatus() != Participant.STATUS_JOINED)
					continue;
				if (p.getParticipantId().equals(pid)) {
				
					if (unreliable == true) 
					{
						Games.RealTimeMultiplayer.sendUnreliableMessage(activity.getApiClient(), sendBuf, mRoomId, p.getParticipantId());
						continue;
					} else {
						Games.RealTimeMultiplayer.sendReliableMessage(activity.getApiClient(), null, sendBuf, mRoomId, p.getParticipantId());
					}
				}
			}
		}
	}

	///////////////////////////////////////////////
	//==========Utility Function==================//
	///////////////////////////////////////////////

	public void showErrorMessage(int statusCode, String string) 
	{

	}
}
