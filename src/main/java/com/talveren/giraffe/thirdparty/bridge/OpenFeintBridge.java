/*
 * Bridges the game engine to the OpenFeint SDK: sign-in, dashboard pages, leaderboards,
 * achievements, announcements and cloud storage. Almost every request is asynchronous. The method
 * builds an SDK resource, attaches a callback and returns, and the callback later packs its result
 * into an ArrayList and passes it to sendNotification under a named event. The playerPreferences
 * map is shared state: downloadBlobToPlayerPrefs merges into it and uploadBlobFromPlayerPrefs
 * reads from it. initOpenFeint(Activity) records a start timestamp in SharedPreferences, which
 * sendAuthTime reads once the login callback fires.
 */
package com.talveren.giraffe.thirdparty.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.talveren.giraffe.Constants;
import com.talveren.giraffe.UnityJavaFacade;
import com.talveren.giraffe.core.BridgeManager;
import com.talveren.giraffe.data.Configuration;
import com.talveren.giraffe.utility.Logger;
import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Announcement;
import com.openfeint.api.resource.CloudStorage;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.OpenFeintInternal;
import com.openfeint.internal.Util;
import com.openfeint.internal.notifications.SimpleNotification;
import com.openfeint.internal.resource.BooleanResourceProperty;
import com.openfeint.internal.resource.DateResourceProperty;
import com.openfeint.internal.resource.FloatResourceProperty;
import com.openfeint.internal.resource.IntResourceProperty;
import com.openfeint.internal.resource.ResourceClass;
import com.openfeint.internal.resource.ResourceProperty;
import com.openfeint.internal.resource.StringResourceProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenFeintBridge extends Bridge
{
	/**
	 * Name of the subfolder under the app's external files directory where getAchievementIcon
	 * writes the PNG icons.
	 */
	public static final String ACHIEVEMENT_ICONS_DIR = "achievementIcons";

    //*******************************************************************

    private HashMap<String, Object> playerPreferences;

    /**
     * Creates the map lazily on first use, so both cloud-blob methods always get the same non-null
     * instance. The map lives only in memory for the life of this bridge object.
     */
    HashMap<String, Object> getPlayerPreferences(){
		if(playerPreferences == null)
			playerPreferences = new HashMap<String, Object>();
    	return playerPreferences;
    }

    //*******************************************************************

    public void initOpenFeint(Activity context, String name,
            String key, String secret, String id,
    		Integer orientation)
    {
		// Passes an anonymous delegate that overrides nothing, so every SDK event falls back to
		// OpenFeintDelegate's own behaviour.
		initOpenFeint(context, name,
				key, secret, id,
        		orientation,
        		new OpenFeintDelegate(){});
    }

    public void initOpenFeint(Activity context, String name,
            String key, String secret, String id,
    		Integer orientation, OpenFeintDelegate delegate)
    {

        Log.d("OpenFeintBridge", "initOpenFeint() called with orientation " + orientation);
        OpenFeintSettings settings = new OpenFeintSettings(name, key, secret, id);
        // The orientation is stored under the same "RequestedOrientation" key that
        // setDashboardOrientation later overwrites in the live settings.
        settings.settings.put("RequestedOrientation", orientation);
        // Goes through the overridable OpenFeint_initialize wrapper rather than calling the SDK
        // directly, so the SDK starts on the UI thread.
        OpenFeint_initialize(context, settings, delegate); 
    }

    public void initOpenFeint(final Activity activity){
		// Full setup path: it stores the auth start time, builds a delegate that turns SDK events
		// into notifications and analytics, starts the SDK from Configuration values, and then
		// installs a global notification delegate.
		Logger.i(OpenFeintBridge.class, "Initializing Open Feint");

        //Store the auth start time
        SharedPreferences sharedTime = activity.getSharedPreferences(Constants.Preferences.PREFS_AUTH_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTime = sharedTime.edit();
        // The wall-clock milliseconds saved here are what sendAuthTime subtracts from when
        // userLoggedIn fires. It is written with commit(), which blocks, so the value is on disk
        // before the SDK is started.
        editorTime.putLong(Constants.Preferences.PREFS_MILISECONDS, Calendar.getInstance().getTime().getTime());
        editorTime.commit();

        //Initializing OpenFeint
        OpenFeintDelegate delegate = new OpenFeintDelegate(){
			@Override
			public void userLoggedIn(CurrentUser me) {
				// The GIRAFFE bridge may not be registered, so the null check skips the post-login
				// call instead of throwing. The notifications below are still sent either way.
				Bridge giraffeBridge = BridgeManager.getInstance().getBridge(BridgeManager.Bridges.GIRAFFE);
				if(giraffeBridge!=null)
					giraffeBridge.invokeJava("OFPostLogin", me.userID(), me.name, me.profilePictureUrl);
				
				// The profile map uses the keys "ofid", "nickname" and "profile_picture_url". It
				// is sent together with the user ID as the argument pair [userID, map].
				HashMap<String,String> dict = new HashMap<String, String>();
				dict.put("ofid", me.userID());
				dict.put("nickname", me.name);
				dict.put("profile_picture_url", me.profilePictureUrl);

	            ArrayList<Object> arguments = new ArrayList<Object>();
	            arguments.add(me.userID());
	            arguments.add(dict);
	            
	            sendNotification(Constants.Notifications.OF_PROFILE_AVAILABLE,arguments);

	            ArrayList<Object> lgArgs = new ArrayList<Object>();
	            // The receiver gets the enum ordinal, so login sends 0 and logout sends 1.
	            // Reordering eUserLogInEvent would change these numbers.
	            lgArgs.add(eUserLogInEvent.eUserLogInEventOnUserLoggedIn.ordinal());
	            lgArgs.add(me.userID());
				sendNotification(Constants.Notifications.TRIGGER_USER_LOG_IN_EVENT, lgArgs);
				
	            //Send the auth analytic event
	            sendAuthTime(activity);
			}
			
			@Override
			public void userLoggedOut(User user) {
	            ArrayList<Object> lgArgs = new ArrayList<Object>();
	            lgArgs.add(eUserLogInEvent.eUserLogInEventOnUserLoggedOut.ordinal());
	            lgArgs.add(user.userID());
				sendNotification(Constants.Notifications.TRIGGER_USER_LOG_IN_EVENT, lgArgs);
			}

			@Override
			public void onLoginError(int response_code) {
				// Analytics event
				sendAnalyticsEvent(activity, Constants.AnalyticsEvents.OF_EVENT_AUTH_FAILURE, "{response_code: " + response_code + "}");
			}

			@Override
			public void onRegistrationError(int response_code, int retry_attempt) {
				// Analytics event
				sendAnalyticsEvent(activity, Constants.AnalyticsEvents.OF_REGISTRATION_FAILURE, "{retry_attempt: " + retry_attempt + "}");		
			}

            @Override
            public void onDashboardAppear() {
                // The dashboard opening sends true and its closing sends false, which lets the
                // receiver pause game audio while the dashboard covers the screen.
                sendNotification(Constants.Notifications.PAUSE_AUDIO, true);
            }

            @Override
            public void onDashboardDisappear() {
                sendNotification(Constants.Notifications.PAUSE_AUDIO, false);
            }
		
			@Override
			public boolean showCustomApprovalFlow(Context context) {
				// Uses the custom approval flow only when the initial property is exactly the
				// string "1". A missing property (null) or any other value returns false.
				return "1".equals(Configuration.getInstance().getInitialProperty(Constants.InitialProperty.OF_CUSTOM_INIT_FLOW));
			}
        };

        Configuration config = Configuration.getInstance();
		Logger.i(getClass(), "Initializing OpenFeint with application id: " + config.getOfId());
        
        initOpenFeint(activity, 
                config.getProductName(), 
                config.getOFConsumerKey(), 
                config.getOFConsumerSecret(), 
                config.getOfId(), 
        		config.getOfDashBoardOrientation(), delegate);

		/*
		 * Forwards every OpenFeint notification as a TriggerNotificationEvent (text, category, type).
		 */
		Notification.Delegate notificationDelegate;
		// The category and type travel as enum ordinals, so the receiver must decode them with the
		// same enum order the SDK uses.
		notificationDelegate = new Notification.Delegate(){
			@Override
			public void notificationWillShow(Notification note) {
	            ArrayList<Object> arguments = new ArrayList<Object>();
	            arguments.add(note.getText());
	            arguments.add(note.getCategory().ordinal());
	            arguments.add(note.getType().ordinal());
	            
	            sendNotification(Constants.Notifications.TRIGGER_NOTIFICATION_EVENT, arguments);

			}
		};
		// The delegate is set statically, so each call to initOpenFeint(Activity) replaces
		// whichever notification delegate was set before.
		Notification.setDelegate(notificationDelegate);
    }
    
	public void launchDashboard(String page) {
		// Integer.parseInt throws NumberFormatException for text that is not a number, for example
		// "two".
		launchDashboard(Integer.parseInt(page));
	}
	
	/**
	 * The index is used directly into eDashboardPage.values(), so any value outside 0..9 throws
	 * ArrayIndexOutOfBoundsException. Only pages 0 to 3 open in the SDK. For example, i = 4
	 * (Challenges) takes the default branch.
	 */
	public void launchDashboard(int i)
    {
		/*
		 * Alias the enum; expected order is [Main,Leaderboards,Achievements,Announcements,Challenges,FindFriends,WhosPlaying,GlobalChatRooms,GameChatRooms,SwitchUser]
		 */
		eDashboardPage page = eDashboardPage.values()[i];
		
        switch (page){
        	case Main:
        		launchDashboard();
        		break;
        	case Leaderboards:
        		launchLeaderboards();
        		break;
        	case Achievements:
        		launchAchievements();
        		break;
        	case Announcements:
        		launchAnnouncements();
        		break;
            default:
            {
                ArrayList<Object> args = new ArrayList<Object>();
                args.add("launchDashboard");
                // The enum constant itself is added here, not its ordinal, so the
                // unsupported-method message carries the page object.
                args.add(eDashboardPage.values()[i]);
                UnityJavaFacade.SendMessageToUnity(Constants.Notifications.NOT_SUPPORTED_ANDROID_METHOD, args);
                break;
            }
        }
    }

	public void launchDashboard()
    {
    	Dashboard.open();
    }
    
	public void launchLeaderboards() {
		Dashboard.openLeaderboards();
	}
    
	public void launchAchievements() {
		Dashboard.openAchievements();
	}

	public void launchAnnouncements() {
		Dashboard.openAnnouncements();
	}
	
	public void launchDashboardWithLeaderboardID(String leaderboard_id){
		Dashboard.openLeaderboard(leaderboard_id);
	}

	public void submitScore(String leaderboardID, Integer highScore)
    {
		Log.d("OpenFeintBridge","SubmitScore("+highScore+") on "+leaderboardID);
    	Score s = new Score(highScore.intValue());
    	Leaderboard l = new Leaderboard(leaderboardID);
    	Score.SubmitToCB cb = new Score.SubmitToCB() {
			
			@Override
			public void onSuccess(boolean newHighScore) {
				Log.d("OpenFeintFacade", "Leaderboard submit score: success!");
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintFacade", "Leaderboard submit score: fail.");
			}
		};

    	s.submitTo(l, cb);
    }

	/**
	 * Unlike submitScore, this reports its outcome through triggerDeferredResultEvent. Success
	 * sends [0, true] and failure sends [0, false].
	 */
	public void submitHighScore(final String highscore, final String displayText, String leaderBoardId, final String silentString) {
		Log.d("OpenFeintFacade", "SubmitScore(" + highscore + ") on " + leaderBoardId);
		Score.SubmitToCB cb = new Score.SubmitToCB() {

			@Override
			public void onSuccess(boolean arg0) {
				Log.d("OpenFeintBridge", "Leaderboard submit score: success!");
				// Boolean.parseBoolean is true only for "true" in any letter case, so a null or
				// any other silentString still shows the on-screen toast.
				if(!Boolean.parseBoolean(silentString)) {
					SimpleNotification.show(displayText, Notification.Category.HighScore, Notification.Type.Success);
				}	
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnHighScoreSubmitted, true);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintFacade", "Leaderboard submit score: fail.");
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnHighScoreSubmitted, false);
			}
		};
		// The callback is built first, but Long.parseLong can still throw on a non-numeric
		// highscore before anything is submitted.
		Score s = new Score(Long.parseLong(highscore));
		// An empty or null displayText leaves the score's own display text unchanged.
		if(displayText != null && displayText.length() > 0) {
			s.displayText = displayText;
		}
	    Leaderboard l = new Leaderboard(leaderBoardId);
	    s.submitTo(l, cb);
	}

	public void inGameNotification(String text, String img) {
		// Picks the SDK overload that takes an image only when img is non-null and non-empty.
		if (img != null && !img.equals("")) {
			SimpleNotification.show(text, img, Notification.Category.Foreground, Notification.Type.NewMessage);
		} else {
			SimpleNotification.show(text, Notification.Category.Foreground, Notification.Type.NewMessage);
		}
    }
    
	public void getLeaderboardHighScore(String leaderboardID) {
		// Looks for the current user's entries in the fetched scores and sends [true, score,
		// displayText] for each match. Several matches add several triples, and an empty score
		// list sends [false].
		Leaderboard.GetScoresCB cb = new Leaderboard.GetScoresCB() {

			@Override
			public void onSuccess(List<Score> highScores) {
				Log.d("OpenFeintBridge", "GetHighScoresFromLeaderBoardId: success!");
		        ArrayList<Object> args = new ArrayList<Object>();
				if (!highScores.isEmpty()) {
					CurrentUser cu = OpenFeint_getCurrentUser();
					// When the list is non-empty but there is no current user, or none of the
					// scores belongs to them, args stays empty and an empty list is sent.
					if(cu != null){
		    			for (Score score : highScores) {
		    				if (score.user.userID().equals(cu.userID())) {
		    	    	        args.add(true);
		    	    	        args.add(score.score);
		    	    	        args.add(score.displayText);
		    				}
		    			}
					}
				} else{
	    	        args.add(false);
				}
				// Failure sends [false] to the same event name, so the receiver tells the outcomes
				// apart by the first element.
				sendNotification("TriggerDeferredLeaderboardHighscoreCallback", args);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintFacade", "GetHighScoresFromLeaderBoardId: failed! " + exceptionMessage);
		        ArrayList<Object> args = new ArrayList<Object>();
	        	args.add(false);
				sendNotification("TriggerDeferredLeaderboardHighscoreCallback", args);
			}
		};
		getHighScores(leaderboardID, cb);
	}

	public void getLeaderboardHighScores(String leaderboardID) {
		// Sends [true, list of raw long scores] in the order the SDK returned them. An empty
		// leaderboard gives [true, []], and a failure sends [false].
		Leaderboard.GetScoresCB cb = new Leaderboard.GetScoresCB() {

			@Override
			public void onSuccess(List<Score> highScores) {
				Log.d("OpenFeintBridge", "getLeaderboardHighScores: success!");
				ArrayList<Object> args = new ArrayList<Object>();
				ArrayList<Long> scores = new ArrayList<Long>();
				for (Score score : highScores) {
					scores.add(score.score);
				}
				args.add(true);
				args.add(scores);
				sendNotification("TriggerDeferredHighScoreListResultCallback", args);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintBridge", "getLeaderboardHighScores: failed! " + exceptionMessage);
				ArrayList<Object> args = new ArrayList<Object>();
				args.add(false);
				sendNotification("TriggerDeferredHighScoreListResultCallback", args);
			}
		};
		getHighScores(leaderboardID, cb);
	}

	/**
	 * Shared by both leaderboard queries and kept protected so a subclass can supply scores
	 * without the network.
	 */
	protected void getHighScores(String leaderboardID, Leaderboard.GetScoresCB getScoreCB) {
		Leaderboard leaderboard = new Leaderboard(leaderboardID);
		leaderboard.getScores(getScoreCB);
	}
	
	/**
	 * Builds the score key as leaderboard ID and rank joined by a hyphen. For example, rank 3 on
	 * leaderboard 42 gives "42-3", and DownloadHighScorePayload matches its scoreId against this
	 * key.
	 */
	private String buildScoreId(Score score)
	{
		return String.valueOf(score.leaderboardId) + "-" + String.valueOf(score.rank);
	}
	
	/**
	 * Fetches the leaderboard's scores, finds the ones whose built key equals scoreId, and
	 * downloads the blob for each match. If nothing matches, no notification is sent at all.
	 */
	public void DownloadHighScorePayload(String leaderboardID, final String scoreId) {
		Leaderboard leaderboard = new Leaderboard(leaderboardID);
		Leaderboard.GetScoresCB cb = new Leaderboard.GetScoresCB() {

			@Override
			public void onSuccess(List<Score> highScores) {
				Score.DownloadBlobCB cb = null;
				for (final Score currentScore : highScores) {
					if (scoreId.equals(buildScoreId(currentScore))) {
						cb = new Score.DownloadBlobCB() {

							@Override
							public void onSuccess() {
								Log.d("OpenFeintBridge", "DownloadHighScorePayload: success!");
						        ArrayList<Object> args = new ArrayList<Object>();
								// The blob URL is not a public field, so it is read through the
								// resource-class property table under the "blob_url" key.
								String blobUrl = ((StringResourceProperty) Score.getResourceClass().mProperties.get("blob_url")).get(currentScore);
	    						args.add(blobUrl);
								sendNotification(Constants.Notifications.TRIGGER_DOWNLOAD_HIGHSCORE_PAYLOAD_RESULT_CALLBACK, args);
							}

							@Override
							public void onFailure(String exceptionMessage) {
								Log.d("OpenFeintBridge", "DownloadHighScorePayload: failed! " + exceptionMessage);
						        ArrayList<Object> args = new ArrayList<Object>();
								// A blob download failure sends an empty list, while a failure to
								// fetch scores (further down) sends [false].
								sendNotification(Constants.Notifications.TRIGGER_DOWNLOAD_HIGHSCORE_PAYLOAD_RESULT_CALLBACK, args);
							}
						
						};
						currentScore.downloadBlob(cb);
					}
				}
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintBridge", "DownloadHighScorePayload: failed! " + exceptionMessage);
				sendOFBMessage(Constants.Notifications.TRIGGER_DOWNLOAD_HIGHSCORE_PAYLOAD_RESULT_CALLBACK, false);
			}
		};
		leaderboard.getScores(cb);
	}

	
	/**
	 * Reads any public field of Achievement by name through reflection, and sends [true,
	 * value.toString()] or [false].
	 */
	public void getAchievementByElementIdAndField(String achievementID, final String field) {
		final Achievement achi = new Achievement(achievementID);
		Achievement.LoadCB cb = new Achievement.LoadCB() {
			@Override
			public void onSuccess() {
		        ArrayList<Object> args = new ArrayList<Object>();
		        
		        try {
					// getField finds only public fields, so a misspelled or non-public name
					// throws. A null field value makes toString throw. Both are caught, so the
					// caller receives [false].
					Field mField = Achievement.class.getField(field);
			        String result = mField.get(achi).toString();
        	        args.add(true);
			        args.add(result);
				} catch (Exception e) {
					e.printStackTrace();
        	        args.add(false);
				}
				sendNotification("TriggerDeferredAchievementElementCallback", args);
			}
			
			@Override
			public void onFailure(String exceptionMessage) {
		        ArrayList<Object> args = new ArrayList<Object>();
        	    args.add(false);
				sendNotification("TriggerDeferredAchievementElementCallback", args);
			}
			
		};
		achi.load(cb);
	}

	public void achievementProperties(String achievementID) {
		final Achievement achievement = new Achievement(achievementID);
		
		// On failure nothing is sent, so a caller waiting on
		// TriggerDeferredAchievementPropertiesCallback gets no reply.
		Achievement.LoadCB cb = new Achievement.LoadCB()
		{
			@Override
			public void onFailure(String exceptionMessage) {
			}

			@Override
			public void onSuccess() {
		        ArrayList<Object> args = new ArrayList<Object>();
		        
		        ResourceClass rc = Achievement.getResourceClass();

		        HashMap<String,Object> map = new HashMap<String, Object>(); 
				if(achievement != null){
					// Walks the SDK's property table and copies each typed value into the map
					// under its property name. Property types other than the five handled here are
					// left out of the map.
					Iterator<Map.Entry<String, ResourceProperty>> it = rc.mProperties.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, ResourceProperty> e = it.next();
						ResourceProperty rp = e.getValue();
						if (rp instanceof StringResourceProperty) {
							map.put(e.getKey(), ((StringResourceProperty) rp).get(achievement));
						} else if (rp instanceof DateResourceProperty) {
							map.put(e.getKey(), ((DateResourceProperty) rp).get(achievement));
						} else if (rp instanceof IntResourceProperty) {
							map.put(e.getKey(), ((IntResourceProperty) rp).get(achievement));
						} else if (rp instanceof BooleanResourceProperty) {
							map.put(e.getKey(), ((BooleanResourceProperty) rp).get(achievement));
						} else if (rp instanceof FloatResourceProperty) {
							map.put(e.getKey(), ((FloatResourceProperty) rp).get(achievement));
						}
					}
				}
		        
		        // Sends a one-element list holding the name-to-value map.
		        args.add(map);
				sendNotification("TriggerDeferredAchievementPropertiesCallback", args);
			}
			
		};
		achievement.load(cb);
	 }

	public void unlockAchievement(String achievementID) {
		// Success sends [1, true] and failure sends [1, false] through triggerDeferredResultEvent.
		Achievement.UnlockCB cb = new Achievement.UnlockCB() {
			
			@Override
			public void onSuccess(boolean newUnlock) {
				Log.d("OpenFeintBridge", "Achievement unlocked: success!");
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnAchievementUnlocked, true);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Log.d("OpenFeintBridge", "Achievement unlocked: fail.");
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnAchievementUnlocked, false);
			}
		};
		// Parsing and re-printing normalises the ID. For example, "007" becomes "7". A non-numeric
		// ID throws NumberFormatException before unlock is called.
		Achievement s = new Achievement(Integer.toString(Integer.parseInt(achievementID)));
		s.unlock(cb);
	}

	/**
	 *
	 * @param achievementId
	 * @param percentageComplete
	 * @param showNotification not used
	 */
	public void updateAchievement(String achievementId, Float percentageComplete, Boolean showNotification) {
		// The showNotification parameter is never read. The callback only logs success, and no
		// result event is sent.
		Achievement achievement = new Achievement(achievementId);

		Achievement.UpdateProgressionCB cb = new Achievement.UpdateProgressionCB() {

			//todo: Add error handling UpdateProgressionCB

			@Override
			public void onSuccess(boolean arg0) {
				Log.d("OpenFeintBridge", "Achievement update: success!");
			}
		};

		// Auto-unboxing throws a NullPointerException if percentageComplete is null.
		achievement.updateProgression(percentageComplete, cb);
	}

	/**
	 * List the Open Feint achievements
	 */
	public void achievementList() {

		// Sends a one-element list holding the achievements' resource IDs. A null list yields an
		// empty ID list, and a failure sends nothing.
		Achievement.ListCB cb = new Achievement.ListCB() {

			//todo: Add error handling

			@Override
			public void onSuccess(List<Achievement> iList) {
		        ArrayList<Object> args = new ArrayList<Object>();
		    	ArrayList<String> resourceIDs = new ArrayList<String>();
		    	
				if(iList != null){
					for (Achievement a : iList) {
						resourceIDs.add(a.resourceID());
					}
				}
		    	args.add(resourceIDs);

				sendNotification("TriggerDeferredAchievementListCallback", args);
			}

			@Override
			public void onFailure(String exceptionMessage) {
			}
		};

		Achievement.list(cb);
	}

    //*******************************************************************

    /**
     * @return true if there is a an active network connection; false if otherwise
     */
	public boolean isOnline() {
		// Delegates straight to the SDK's network check.
		return OpenFeint.isNetworkConnected();
	}

	public String localUserName()
    {
		// Returns null when the SDK has no current user.
		User user = OpenFeint_getCurrentUser();
		return user != null ? user.name : null;
	}

    public String localUserID()
    {
    	// Comes from the SDK internals and so can differ from localUserName, which reads the
    	// current-user object.
    	return OpenFeintInternal.getUserID();
    }

    /**
     * Retrieve Open Feint release version string
     */
    public String openFeintReleaseVersionString()
    {
        return OpenFeintInternal.getInstance().getOFVersion();
    }

	/**
	 * Saves the achievement icon as a PNG under the external files directory.
	 */
	public void getAchievementIcon(final Activity activity, final String achievementId){
        // Loads the achievement first so that iconUrl is filled in, then downloads the bitmap,
        // writes it as a PNG, and sends the saved path or a failure event.
        final Achievement achievement = new Achievement(achievementId);

        Achievement.LoadCB cb = new Achievement.LoadCB()
        {
            @Override
            public void onFailure(String exceptionMessage) {
                Log.e("getAchievementIcon", exceptionMessage);
                // A load failure sends [false], while the download and save failures below send
                // [achievementId].
                sendOFBMessage(Constants.Notifications.TRIGGER_ACHIEVEMENT_ICON_FAILED, false);
            }

            @Override
            public void onSuccess() {
                Achievement.DownloadIconCB cb = new Achievement.DownloadIconCB()
                {
                    @Override
                    public void onSuccess(Bitmap iconBitmap) {
                        // mkdirs returns false when the folder already exists, and that result is
                        // ignored. A failed write is reported later by the IOException branch.
                        File path = new File(activity.getExternalFilesDir(null), ACHIEVEMENT_ICONS_DIR);
                        path.mkdirs();

                        String fullPath;
                        int iconFilePos = achievement.iconUrl.lastIndexOf("/");
                        if (iconFilePos < 0)  // should always be >= 0, but handling case just in case.
                        {
                            iconFilePos = 0;
                        }
                        fullPath = path.getAbsolutePath() + achievement.iconUrl.substring(iconFilePos);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 50 has no effect on the output.
                        iconBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                        try {
                            Util.saveFile(stream.toByteArray(), fullPath);

                            // On success the full saved path is sent as the notification argument.
                            sendNotification(Constants.Notifications.TRIGGER_ACHIEVEMENT_ICON_LOADED, fullPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ArrayList<Object> args = new ArrayList<Object>();
                            args.add(achievementId);
                            sendNotification(Constants.Notifications.TRIGGER_ACHIEVEMENT_ICON_FAILED, args);
                        }
                    }

                    @Override
                    public void onFailure(String exceptionMessage) {
                        super.onFailure(exceptionMessage);
                        Log.e("getAchievementIcon", exceptionMessage);
                        ArrayList<Object> args = new ArrayList<Object>();
                        args.add(achievementId);
                        sendNotification(Constants.Notifications.TRIGGER_ACHIEVEMENT_ICON_FAILED, args);
                    }

                };
                achievement.downloadIcon(cb);
            }
        };
        achievement.load(cb);
    }

	/**
	 * 
	 * @param activity
	 */
	public void setPreferenceOrientation(Activity activity)
    {
		// Applies the SDK's preferred orientation to the given activity.
		Util.setOrientation(activity);
    }
    
	/**
	 * set orientation of Dashboard
	 * @param iOrientation
	 */
	public void setDashboardOrientation(Integer iOrientation)
    {
		// Changes the live SDK settings, so the new orientation applies to dashboards opened after
		// this call.
		OpenFeintInternal.getInstance().getSettings().put("RequestedOrientation", iOrientation);
    }
    
	public void isLocalUserFollowingAnyone()
    {
    }

    /**
     * Serialises the chosen keys of playerPreferences to JSON and saves the bytes to cloud
     * storage. The outcome is reported as [3, true] or [3, false].
     */
    public void uploadBlobFromPlayerPrefs(final String filename, final String[] playerPrefsKeys){

        //This is the callback
        CloudStorage.SaveCB saveCB = new CloudStorage.SaveCB(){

			@Override
			public void onSuccess() {
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, true);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, false);
				super.onFailure(exceptionMessage);
			}
        };


        JSONObject pref = new JSONObject();
        HashMap<String, Object> playerPreferences = getPlayerPreferences();

        for(String key : playerPrefsKeys){
        	try{
        		// A key missing from the map gives null, which JSONObject.put drops instead of
        		// storing, so absent keys are simply left out. A null key throws and is only
        		// logged.
        		pref.put(key, playerPreferences.get(key));
        	}catch(Exception e){
				Logger.i(OpenFeintBridge.class, "The key: " + key + " could not be included");
        	}
        }   
        
        // getBytes() uses the platform default charset. downloadBlobToPlayerPrefs decodes with new
        // String(blob), which uses the same default.
        byte [] prefBytes = pref.toString().getBytes();
        saveCloudStorage(filename,prefBytes,saveCB);
    }

    /**
     * Reads the whole local file and uploads it under filename. A read error is reported as [3,
     * false] without any network call.
     */
    public void uploadBlobFromFile(final String filename, final String fileSourcePath){

        //This is the callback
        CloudStorage.SaveCB saveCB = new CloudStorage.SaveCB(){

			@Override
			public void onSuccess() {
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, true);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, false);
				super.onFailure(exceptionMessage);
			}
        };


		try {
			byte [] bytes = readWholeFile(fileSourcePath);
			saveCloudStorage(filename, bytes, saveCB);
		} catch (IOException e) {
			Log.e(getClass().toString(), "Error uploading blob from file", e);
			triggerDeferredResultEvent(eDeferredResultEvent.eDeferredResultEventOnUploadedCloudBlob, false);
		}
    }
    
    protected byte [] readWholeFile(String filePath) throws IOException {    
		if (filePath.startsWith("file://")) { 
			filePath = filePath.substring(7);
		}
		return Util.readWholeFile(filePath);    	    	
    }
    
    /**
     * Protected wrapper around the static SDK call, so a subclass can intercept uploads.
     */
    protected void saveCloudStorage(final String filename, byte [] prefBytes, CloudStorage.SaveCB saveCB){
    	CloudStorage.save(filename,prefBytes,saveCB);
    }
    
    public void downloadBlobToPlayerPrefs(final String identifier){

           // Parses the downloaded blob as JSON and merges each key into playerPreferences,
           // overwriting existing entries. Success sends [true] and a parse error sends [false].
           CloudStorage.LoadCB cb = new CloudStorage.LoadCB() {
                @Override
                public void onSuccess(byte[] blob) {

    				HashMap<String, Object> playerPreferences = getPlayerPreferences();
    		        try {
						JSONObject json = new JSONObject(new String(blob));
						// A mismatch in key counts is only logged, and the merge still goes ahead.
						if (json.length() != playerPreferences.size()) {
							Logger.i(OpenFeintBridge.class, "OpenFeint warning: Number of " +
								"PlayerPrefs keys passed to DownloadBlobToPlayerPrefsKeys (" +
									json.length() + ") does not equal number of keys downloaded " +
									"(" + playerPreferences.size() + ").");
						}
						for (@SuppressWarnings("unchecked")
							Iterator<String> iter = json.keys(); iter.hasNext();) {
							final String key = iter.next();
							playerPreferences.put(key, json.get(key));
						}
					} catch (JSONException e) {
						Logger.i(OpenFeintBridge.class, "The clod blob could not be parsed");
						sendOFBMessage(Constants.Notifications.TRIGGER_DOWNLOAD_CLOUD_BLOB_RESULT_CALLBACK, false);
						return;
					}
                    
                    sendOFBMessage(Constants.Notifications.TRIGGER_DOWNLOAD_CLOUD_BLOB_RESULT_CALLBACK, true);
                }
                @Override
                public void onFailure(String exceptionMessage) {
                    super.onFailure(exceptionMessage);
                    sendOFBMessage(Constants.Notifications.TRIGGER_DOWNLOAD_CLOUD_BLOB_RESULT_CALLBACK, false);
                }
            };

           CloudStorage.load(identifier, cb);
    }

    public void downloadBlobToFile(final String filename, final String fileDestinationPath){

        //This is the callback
        CloudStorage.LoadCB cb = new CloudStorage.LoadCB(){
			@Override
			public void onSuccess(byte[] blob) {
				try {
					String filePath = fileDestinationPath;
					if (filePath.startsWith("file://")) { 
						filePath = filePath.substring(7);
					}
					Util.saveFile(blob, filePath);
				} catch (IOException e) {
					// The log shows the original path, prefix included, rather than the stripped
					// one that was written.
					Logger.i(OpenFeintBridge.class, "The file could not be saved: " + fileDestinationPath);
					sendOFBMessage(Constants.Notifications.TRIGGER_DOWNLOAD_CLOUD_BLOB_RESULT_CALLBACK, false);
					return;
				}
				sendOFBMessage(Constants.Notifications.TRIGGER_DOWNLOAD_CLOUD_BLOB_RESULT_CALLBACK, true);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				super.onFailure(exceptionMessage);
				sendOFBMessage(Constants.Notifications.TRIGGER_DOWNLOAD_CLOUD_BLOB_RESULT_CALLBACK, false);
			}
        };


        CloudStorage.load(filename,cb);
    }
    
    public void getAnnouncementList(){
        // Sends a one-element list of announcement resource IDs. A null list gives an empty list.
        Announcement.ListCB cb = new Announcement.ListCB() {
			@Override
			public void onSuccess(List<Announcement> iList) {
		        ArrayList<Object> arguments = new ArrayList<Object>();
		    	ArrayList<String> announcements = new ArrayList<String>();
				if(iList != null){
					for( Announcement a : iList){
						announcements.add(a.resourceID());
					}
				}    
		    	arguments.add(announcements);
		    	
				sendNotification("TriggerAnnouncementListCallback", arguments);
			}
			
			@Override
			public void onFailure(String exceptionMessage) {
				// On failure the raw message string is passed instead of a list, so the receiver
				// gets a different argument shape.
				sendNotification("TriggerAnnouncementListCallback", exceptionMessage);
			}
		};
		Announcement.list(cb);
    }

    /**
     * Works like getAchievementByElementIdAndField: it reads a public Announcement field by
     * reflection and sends [true, value] or [false].
     */
    public void getAnnouncementByElementId(final String resourceID, final String field){
    	final Announcement announce = new Announcement(resourceID);
    	Announcement.LoadCB cb = new Announcement.LoadCB() {
			@Override
			public void onSuccess() {
		        ArrayList<Object> arguments = new ArrayList<Object>();

		        Field mField;
		        try {
					mField = Announcement.class.getField(field);
			        String result = mField.get(announce).toString();
        	        arguments.add(true);
			        arguments.add(result);
				} catch (Exception e) {
					e.printStackTrace();
        	        arguments.add(false);
				}
				sendNotification("TriggerAnnouncementElementIdCallback", arguments);
			}
			
			@Override
			public void onFailure(String exceptionMessage) {
    			Log.d("getAnnouncementByElementId", exceptionMessage);
    	        ArrayList<Object> args = new ArrayList<Object>();
        	    args.add(false);
				sendNotification("TriggerAnnouncementElementIdCallback", args);
			}
		};
        announce.load(cb);
    }
    
    public void markAnnouncementAsRead(final String resourceID){
    	// Both outcomes are only logged, and the caller is not notified.
    	Announcement.MarkReadCB markReadCB = new Announcement.MarkReadCB() {			
			@Override
			public void onSuccess() {
				Log.d("OpenFeintBridge", "markAnnouncementAsRead("+resourceID+") Success");
			}
			
			@Override
			public void onFailure(String exceptionMessage) {
				Log.e("OpenFeintBridge", "markAnnouncementAsRead("+resourceID+") Failed");
			}
		};
		
		Announcement announce = new Announcement(resourceID);
		announce.markRead(markReadCB);
    }


    /**
     * Forwards the user's answer from the custom approval flow to the SDK.
     */
    public void userApprovedFeint(Boolean wantIntroFlow) {OpenFeint.userApprovedFeint(wantIntroFlow);}

    public void userDeclinedFeint() {OpenFeint.userDeclinedFeint();}

	public boolean hasUserApprovedFeint() {
		return OpenFeintInternal.getInstance().hasUserApprovedFeint();
	}

	public void goToUserProfile(String uid){
		// Not supported; does nothing.
	}
	
	//*******************************************************************

	
	public static enum eUserLogInEvent{
		/**
		 * The order matters because the ordinals are sent to the receiver: 0 is logged in, 1 is
		 * logged out, 2 is offline logged in.
		 */
		eUserLogInEventOnUserLoggedIn,
		eUserLogInEventOnUserLoggedOut,
		eOfflineLogInEventOnUserLoggedIn
	}
	
	/**
	 * The ordinals are the first element of every deferred result: 0 is high score, 1 is
	 * achievement, 3 is cloud upload.
	 */
	public static enum eDeferredResultEvent{
		eDeferredResultEventOnHighScoreSubmitted,
		eDeferredResultEventOnAchievementUnlocked,
		eDeferredResultEventOnChallengeResultSubmitted,
		eDeferredResultEventOnUploadedCloudBlob,
		eDeferredResultEventOnDownloadedCloudBlob,
	}

	/**
	 * The order must match the page indices that launchDashboard(int) receives, starting with Main
	 * at 0.
	 */
	public static enum eDashboardPage {
		Main,
		Leaderboards,
		Achievements,
		Announcements,
		Challenges,
	    FindFriends,
	    WhosPlaying,
	    GlobalChatRooms,
	    GameChatRooms,
	    SwitchUser,
	}
	
	/**
	 * Sends the two-element list [event ordinal, result]. For example, a successful cloud upload
	 * sends [3, true].
	 */
	protected void triggerDeferredResultEvent(eDeferredResultEvent event, boolean result) {
		ArrayList<Object> resultArray = new ArrayList<Object>(2);
		resultArray.add(event.ordinal());
		resultArray.add(result);
		sendNotification(Constants.Notifications.TRIGGER_DEFERRED_RESULT_EVENT, resultArray);
	}

    /**
     * Generic function to format the return data
     *
     * @param event
     * @param result
     */
    private void sendOFBMessage(String event, boolean result) {
        // Wraps the single boolean in a list, for example [false], so the receiver always gets a
        // list argument.
        ArrayList<Object> resultArray = new ArrayList<Object>(1);
        resultArray.add(result);
        sendNotification(event, resultArray);

    }

	@Override
	protected Constants.NotificationFilters.Categories getCategory() {
		// Tags this bridge's notifications with the OpenFeint category.
		return Constants.NotificationFilters.Categories.CATEGORY_OPEN_FEINT;
	}

	protected void OpenFeint_initialize(final Activity context, final OpenFeintSettings settings, final OpenFeintDelegate delegate) {

		// The SDK is initialised on the UI thread. Called from another thread, this returns before
		// initialisation runs. Called on the UI thread, runOnUiThread runs it at once.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OpenFeint.initialize(context, settings, delegate);
			}
		});
	}

	/**
	 * Protected so that getLeaderboardHighScore's user lookup can be replaced in a subclass.
	 */
	protected CurrentUser OpenFeint_getCurrentUser() {
		return OpenFeint.getCurrentUser();
	}

	private void sendAnalyticsEvent(Activity activity, String eventName, String jsonParameters){
		Logger.i(getClass(), "Sending analytics event for OpenFeint eventName: '" + eventName + "' and jsonParameters: '" + jsonParameters + "'");
		// The cast assumes the APSALAR slot holds an ApsalarBridge. A missing bridge makes the
		// next line throw a NullPointerException.
		ApsalarBridge apsalarBridge = (ApsalarBridge)BridgeManager.getInstance().getBridge(BridgeManager.Bridges.APSALAR);
		apsalarBridge.analyticsEvent(activity, eventName, jsonParameters);
	}
	
	private void sendAuthTime(Activity activity) {
        // Get the time diff
        SharedPreferences settings = activity.getSharedPreferences(Constants.Preferences.PREFS_AUTH_TIME, Context.MODE_PRIVATE);
        // Reads the start time stored by initOpenFeint(Activity), or 0 if none was saved, and
        // turns it into the time elapsed since then.
        Long authTimeDiff = settings.getLong(Constants.Preferences.PREFS_MILISECONDS, 0);
        authTimeDiff = Calendar.getInstance().getTime().getTime() - authTimeDiff;

        //Check for in intervals
        if (authTimeDiff < settings.getLong(Constants.Preferences.PREFS_MILISECONDS, 0) && authTimeDiff > 0){
			//Send to apsalar 
			sendAnalyticsEvent (activity, Constants.AnalyticsEvents.OF_EVENT_AUTH_TIME, "{auth_time: " + authTimeDiff + "}");
        }
	}

	
}
