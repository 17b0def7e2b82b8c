/*
 * Groups the string keys, server paths, message names and enums that other classes refer to by
 * name instead of by literal. The nested classes only sort values into groups and hold no
 * behaviour, so no call order applies. The final String and int fields are compile-time constants:
 * Java copies their values into each class that reads them, and a changed value reaches those
 * classes only once they are recompiled. BaseActivity, for example, passes
 * Notifications.LOAD_PROPERTIES to UnityJavaFacade.SendMessageToUnity as soon as it is created.
 */
package com.talveren.giraffe;

/**
 * All members are static, so callers read them as Constants.X without an instance. DEBUG, true at
 * start, is the only field that is not final: code can reassign it at run time, and because Java
 * does not inline a non-final field, every reader sees the current value.
 */
public class Constants {

	// Debug flag.
	public static boolean DEBUG = true;

	public static final String C2DM_ROLE_ACCOUNT = "push-sender@mail.example";

	public static final int C2DM_PAY_NOTIFICATION = 1;

	// Property keys.
	public static class Attributes {

		/**
		 * Values are lower_snake_case keys, and keys match case-sensitively, so a changed value no
		 * longer matches entries written under the old text.
		 */
		public static final String TOKEN = "token";

		public static final String APP_ID_PARAM = "application_id";

		public static final String USER_ID = "user_id";

		public static final String TITLE = "title";

		public static final String TEXT = "text";

		public static final String DESCRIPTION = "description";

		/**
		 * The key actually used is "picture", not a form of the constant name, so any reader of
		 * this attribute must look up "picture".
		 */
		public static final String IMAGE_URL = "picture";

		public static final String LINK_URL = "link_url";

		public static final String DEFAULT_TEXT = "default_text";

		public static final String REGISTRATION_ID = "registration_id";

		public static final String DEVICE_TOKEN = "device_token";

		public static final String OWNER_ID = "owner_id";
	}

	// Server paths.
	public static class GreeUrls {

		/**
		 * Each path starts with a slash and carries no scheme or host, so it becomes a full
		 * address only once it is appended to a root such as an http or https base.
		 */
		public static final String USER_ADD = "/Gameplatform/UserAdd";

		public static final String SOCIAL_SHARE = "/Gameplatform/SocialShareCompose";

		public static final String TWITTER_CALLBACK = "/Gameplatform/UserTwitterCallback";

		public static final String TWITTER_FRIEND_LIST = "/Gameplatform/FriendTwitterList";

		public static final String FACEBOOK_FRIEND_LIST = "/Gameplatform/FriendFacebookList";

		public static final String WALL_ENTRY_LIST = "/Gameplatform/WallEntryList";

		public static final String FRIEND_CODE_FIND = "/Gameplatform/FriendCodeFind";

		public static final String FRIEND_CODE_UPDATE = "/Gameplatform/FriendCodeUpdate";

		public static final String FACEBOOK_CONNECT = "/Gameplatform/UserFacebookConnect";

		public static final String CURRENCY_BALANCE_CHANGE = "/Gameplatform/CurrencyBalanceChange";

		public static final String CURRENCY_BALANCE_GET = "/Gameplatform/CurrencyBalanceGet";

		public static final String CURRENCY_TRANSACTION_LIST = "/Gameplatform/CurrencyTransactionList";

		/**
		 * This path ends in RegisterC2dm, while REGISTER_DEVICE below ends in RegisterApn, so the
		 * two constants name different endpoints and are not interchangeable.
		 */
		public static final String C2DM_REGISTRATION = "/Gameplatform/ApplicationNotificationRegisterC2dm";

		public static final String C2DM_MESSAGE = "/Gameplatform/ApplicationNotificationMessage";

		public static final String REGISTER_DEVICE = "/Gameplatform/ApplicationNotificationRegisterApn";
	}

	// Names of analytics services that can be enabled or disabled.
	public static class Analytics {

		/**
		 * Unlike the entries after it, this value is a camelCase key rather than a service name.
		 */
		public static final String SERVICE_TOGGLE = "serviceToggle";

		/**
		 * Service names are compared as exact strings, so the mixed casing of each value, such as
		 * all capitals in one entry and inner capitals in another, is part of the name and must be
		 * kept as written.
		 */
		public final static String ANALYTICS_APSALAR = "Apsalar";

		public final static String ANALYTICS_FIKSU = "Fiksu";

		public final static String ANALYTICS_FLURRY = "Flurry";

		public final static String ANALYTICS_AIRPUSH = "AirPush";

		public final static String ANALYTICS_ADSMOBI = "AdsMobi";

		public static final String ANALYTICS_APPSFIRE = "AppsFire";

		public static final String ANALYTICS_ADFONIC = "Adfonic";

		public static final String ANALYTICS_MOBCLIX = "MobClix";

		public static final String ANALYTICS_ADMOB = "AdMob";

		public static final String ANALYTICS_YOC = "Yoc";

		public static final String ANALYTICS_SOMO = "Somo";

		public static final String ANALYTICS_MDOTM = "MDOTM";

		public static final String ANALYTICS_MOBFOX = "MobFox";

		public static final String ANALYTICS_INMOBI = "InMobi";

		public static final String ANALYTICS_JUMPTAP = "JumpTap";

		public static final String ANALYTICS_SPONSORPAY = "SponsorPay";

		public static final String ANALYTICS_MOJIVA = "Mojiva";

		public static final String ANALYTICS_RADIUMONE = "RadiumOne";

		public static final String ANALYTICS_GREYSTRIPE = "GreyStripe";

		public static final String ANALYTICS_MILLENNIAL = "Millennial";

		public static final String ANALYTICS_OFFERMOBI = "OfferMobi";

		public static final String ANALYTICS_CHARTBOOST = "Chartboost";

		public static final String ANALYTICS_TAPJOY = "TapJoy";

		/**
		 * Its value repeats the constant name in upper snake case, unlike the mixed-case service
		 * names above it in this class.
		 */
		public static final String ITUNES_APP_ID = "ITUNES_APP_ID";
	}

	// Keys of analytics properties.
	public static class AnalyticsProperties {

		/**
		 * Keys are camelCase with a lower-case first letter, apart from the two noted below; a
		 * reader that spells any key differently finds nothing under it.
		 */
		public static final String GAME_VERSION = "gameVersion";

		public static final String APSALAR_KEY = "apsalarKey";

		public static final String APSALAR_SECRET = "apsalarSecret";

		public static final String FLURRY_API_KEY_ANDROID = "flurryApiKeyAndroid";

		public static final String AIRPUSH_CAMPAIGN_ID = "airPushCampaignId";

		public static final String AIRPUSH_CREATIVE_ID = "airPushCreativeId";

		public static final String ADSMOBI_OFFER_ID = "adsMobiOfferId";

		public static final String GREYSTRIPE_APP_ID = "greyStripeAppId";

		public static final String MOBFOX_APP_KEY = "mobFoxAppKey";
		
		public static final String MOBFOX_USER_ID = "mobFoxUserId";

		public static final String YOC_ADV_ID = "yocAdvertiserId";

		public static final String SOMO_APP_ID = "somoAppId";

		/**
		 * This value begins with capital letters, so a lookup written as "mdotmAppId" would not
		 * match it.
		 */
		public static final String MDOTM_APP_ID = "MDOTMAppId";

		public static final String MOBCLIX_APP_ID = "mobClixAppId";

		public static final String MOBCLIX_ADVERTISER_ID = "mobClixAdvertiserId";

		/**
		 * This value also begins with a capital letter, unlike its neighbours.
		 */
		public static final String INMOBI_ADVERTISER_ID = "InMobiAdvertiserId";

		public static final String JUMPTAP_APP_ID = "jumpTapAppId";

		public static final String SPONSORPAY_APP_ID = "sponsorPayAppId";

		public static final String MOJIVA_ADVERTISER_ID = "mojivaAdvertiserId";

		public static final String RADIUMONE_APP_ID = "radiumOneAppId";

		public static final String TAPJOY_APP_ID = "tapJoyAppId";

		public static final String TAPJOY_SECRET = "tapJoySecret";

		public static final String CHARTBOOST_APP_ID = "chartboostAppId";

		public static final String CHARTBOOST_APP_SIGNATURE = "chartboostAppSignature";

		public static final String MILLENNIAL_GOAL_ID = "millennialGoalId";

		public static final String OFFERMOBI_OFFER_ID = "offerMobiOfferId";
	}

	// Shared preferences keys and values.
	public static class Preferences {

		/**
		 * Name of the preferences file; changing it makes readers open a different, empty file, so
		 * none of the values stored under the old name are seen.
		 */
		public static final String PREFS_NAME = "GREE_PREFERENCES";

		/**
		 * The stored key is exactly "time_miliseconds"; writers and readers should both use this
		 * constant so the text stays identical.
		 */
		public static final String PREFS_MILISECONDS = "time_miliseconds";

		public static final String PREFS_LAST_RATE = "last_rate_date";

		/**
		 * Unlike the other keys here, this one carries the same prefix as the file name.
		 */
		public static final String PREFS_DEVICE_ID = "GREE_PREFS_DEVICE_ID";

		public static final String PREFS_AUTH_TIME = "pref_auth_time";
	}

	// Keys used in JSON objects.
	public static class JsonKeys {

		/**
		 * The only JSON key defined here; the value is the lower-case word "location".
		 */
		public static final String LOCATION = "location";

	}

	// Analytics events names.
	public static class AnalyticsEvents {

		// of authentication errors
		public static final String OF_EVENT_AUTH_FAILURE = "of_auth_failure";

		// of authentication time
		public static final String OF_EVENT_AUTH_TIME = "of_auth_time";

		// of registration errors
		public static final String OF_REGISTRATION_FAILURE = "of_registration_failure";

		/**
		 * This value is upper snake case, unlike the lower-case event names above it.
		 */
		public static final String USER_RATED_APP = "USER_RATED_APP";
	}

	// Notification names.
	public static class Notifications {

		/**
		 * Message names keep exactly the casing written here, which varies between camelCase and
		 * PascalCase from one entry to the next.
		 */
		public static final String LOCAL_NOTIFICATION_AVAILABLE = "localNotificationAvailable";

		/**
		 * BaseActivity sends this name from onCreate, right after the Unity player activity's own
		 * onCreate has returned.
		 */
		public static final String LOAD_PROPERTIES = "LoadProperties";

		public static final String PAUSE_AUDIO = "PauseAudio";

		public static final String USER_LOGGED_IN = "userLoggedIn";

		/**
		 * The text sent is "userLoggedFail", which is not formed from the constant name, so
		 * anything matching it must use that exact string.
		 */
		public static final String USER_LOGGED_IN_FAIL = "userLoggedFail";

		public static final String FACEBOOK_TOKEN_CHANGE = "facebookTokenChange";

		public static final String C2DM_MESSAGE_RECEIVED = "C2DMMessageReceived";

		public static final String NOT_SUPPORTED_ANDROID_METHOD = "NotSupportedAndroidMethod";

		public static final String SOCIAL_SHARE_COMPOSE_DIALOG_CLOSED = "socialShareComposeDialogClosed";

		public static final String TWITTER_DIALOG_CLOSED = "twitterDialogClosed";

		public static final String FACEBOOK_DIALOG_CLOSED = "facebookDialogClosed";

		public static final String FRIEND_FACEBOOK_LIST_DIALOG_CLOSED = "friendFacebookListDialogClosed";

		public static final String FRIEND_TWITTER_LIST_DIALOG_CLOSED = "friendTwitterListDialogClosed";

		public static final String WALL_ENTRY_LIST_DIALOG_CLOSED = "wallEntryListDialogClosed";

		public static final String TRIGGER_ACHIEVEMENT_ICON_LOADED = "TriggerAchievementIconLoaded";

		/**
		 * The value reads "TriggerAchievementIconLoadFailed", with "Load" that the constant name
		 * leaves out.
		 */
		public static final String TRIGGER_ACHIEVEMENT_ICON_FAILED = "TriggerAchievementIconLoadFailed";

		public static final String TRIGGER_INAPP_PURCHASE_FAILED_WITH_STATUS = "TriggerInAppPurchaseFailedWithStatus";

		public static final String TRIGGER_INAPP_PURCHASE_SUCCEEDED = "TriggerInAppPurchaseSucceeded";

		public static final String OF_PROFILE_AVAILABLE = "ofProfileAvailable";

		public static final String PROPERTIES_LOADED = "PropertiesLoaded";

		public static final String TRIGGER_NOTIFICATION_EVENT = "TriggerNotificationEvent";

		public static final String TRIGGER_PAYLOAD_FOR_ITEM_STARTED_LOADING = "TriggerPayloadForItemStartedLoading";

		public static final String TRIGGER_PAYLOAD_UPDATES_REQUIRED = "TriggerPayloadUpdatesRequired";

		public static final String TRIGGER_PAYLOAD_FOR_ITEM_FINISHED_LOADING = "TriggerPayloadForItemFinishedLoading";

		public static final String TRIGGER_INAPP_PURCHASE_PAYLOAD_PROGRESS = "TriggerInAppPurchasePayloadProgress";

		public static final String TRIGGER_INAPP_PURCHASE_PAYLOAD_SUCCEEDED = "TriggerInAppPurchasePayloadSucceeded";

		public static final String TRIGGER_INVENTORY_SYNCHRONIZED = "TriggerInventorySynchronized";

		public static final String TRIGGER_HIGH_SCORE_DOWNLOAD_FAILED = "TriggerHighScoreDownloadFailed";

		public static final String TRIGGER_DEFERRED_RESULT_EVENT = "TriggerDeferredResultEvent";
		
		/**
		 * The value spells "Highscore" with a lower-case s, while
		 * TRIGGER_DOWNLOAD_HIGHSCORE_PAYLOAD_RESULT_CALLBACK spells "HighScore", so the two cannot
		 * share a pattern built from one spelling.
		 */
		public static final String TRIGGER_DEFERRED_HIGH_SCORE_RESULT_EVENT = "TriggerDeferredHighscoreResultEvent";

		public static final String TRIGGER_FOLLOWING_RESULT_CALLBACK = "TriggerFollowingResultCallback";

		public static final String TRIGGER_DOWNLOAD_HIGHSCORE_PAYLOAD_RESULT_CALLBACK = "TriggerDownloadHighScorePayloadResultCallback";

		public static final String TRIGGER_GENERAL_EVENT = "TriggerGeneralEvent";

		public static final String TRIGGER_USER_LOG_IN_EVENT = "TriggerUserLogInEvent";

		public static final String DIALOG_WITH_URL_DIALOG_CLOSED = "dialogWithURLDialogClosed";

		public static final String TRIGGER_INAPP_PURCHASE_PAYLOAD_STARTED = "TriggerInAppPurchasePayloadStarted";

		public static final String TRIGGER_INAPP_PURCHASE_ICON_LOADED = "TriggerInAppPurchaseIconLoaded";

		public static final String TRIGGER_INAPP_PURCHASE_CATALOG_UPDATED = "TriggerInAppPurchaseCatalogUpdated";

		public static final String TRIGGER_STOREKIT_NONCONSUMABLE_RESTORE_FINISHED = "TriggerStoreKitNonconsumableRestoreFinished";

		public static final String TRIGGER_DOWNLOAD_CLOUD_BLOB_RESULT_CALLBACK = "TriggerDownloadCloudBlobResultCallback";

		public static final String TRIGGER_INVENTORY_SWITCHED = "TriggerInventorySwitched";

		public static final String TRIGGER_PAYLOAD_FOR_ITEM_UPDATED_PROGRESS = "TriggerPayloadForItemUpdatedProgress";

		public static final String TRIGGER_INAPP_PURCHASE_SCREENSHOT_LOADED = "TriggerInAppPurchaseScreenshotLoaded";

		public static final String TRIGGER_INAPP_PURCHASE_PAYLOAD_LOADED = "TriggerInAppPurchasePayloadLoaded";

		public static final String TRIGGER_CURRENCY_ICON_LOADED = "TriggerCurrencyIconLoaded";
	}

	// All possible notification filter names.
	public static class NotificationFilters {

		/**
		 * Both filter names are single capitalised words, unlike the camelCase names elsewhere in
		 * this class.
		 */
		public static final String FILTER_TYPE = "Type";

		public static final String FILTER_CATEGORY = "Category";

		// All possible notification filters types.
		public static enum Types {
			/**
			 * Four constants with ordinals 0 to 3 in the listed order, TYPE_NATIVE being 0 and
			 * TYPE_C2DM 3; reordering them changes ordinal() and compareTo results for any code
			 * that uses them.
			 */
			TYPE_NATIVE, TYPE_JAVASCRIPT, TYPE_BRIDGE_COMMUNICATION, TYPE_C2DM
		}

		// All possible notification filters categories
		public static enum Categories {
			/**
			 * Ordinals run from 0 for CATEGORY_NONE to 6 for CATEGORY_ANALYTICS; inserting a
			 * constant anywhere but at the end shifts every later ordinal by one.
			 */
			CATEGORY_NONE,
			CATEGORY_SOCIAL,
			CATEGORY_PROPERTIES,
			CATEGORY_OPEN_FEINT,
			CATEGORY_OPEN_FEINTX,
			CATEGORY_GGP,
			CATEGORY_ANALYTICS
		}
	}

	// Callback types.
	public static class NotificationsCallbacks {

		/**
		 * The three callback names are PascalCase strings that start with "On".
		 */
		public static final String CALLBACK_SUCCEED = "OnSucceed";

		public static final String CALLBACK_CANCEL = "OnCancel";

		/**
		 * The failure callback is sent as "OnError", not as text built from the constant name, so
		 * matching code must use that string.
		 */
		public static final String CALLBACK_FAIL = "OnError";
	}

	// All initial property names.
	public enum InitialProperty {

		/**
		 * There are 32 constants, with ordinals 0 for PRODUCT_NAME through 31 for Analytics.
		 * name() returns each spelling as written, so the last one yields "Analytics" in mixed
		 * case while the rest are upper snake case; valueOf is case-sensitive, so
		 * valueOf("ANALYTICS") throws IllegalArgumentException while valueOf("Analytics")
		 * succeeds.
		 */
		PRODUCT_NAME, PROTOCOL, GII_PRODUCT_HOSTNAME, GII_PRODUCT_API_HOSTNAME, GII_PRODUCT_HTTP_ROOT, GII_PRODUCT_HTTP_API_ROOT, GII_PRODUCT_HTTPS_ROOT, GII_PRODUCT_HTTPS_API_ROOT, OF_PRODUCT_KEY, OF_SECRET_KEY, OF_APP_ID, OF_AUTO_INIT, OF_CUSTOM_INIT_FLOW, OF_INITIAL_DASHBOARD_ORIENTATION, OF_ENABLE_PUSH_NOTIFICATIONS, OF_FORCE_UNREGISTER_PUSH_NOTIFICATIONS, GII_GAMEPLATFORM_HOSTNAME, GII_GAMEPLATFORM_API_HOSTNAME, GII_GAMEPLATFORM_HTTP_ROOT, GII_GAMEPLATFORM_HTTP_API_ROOT, GII_GAMEPLATFORM_HTTPS_ROOT, GII_GAMEPLATFORM_HTTPS_API_ROOT, OF_FACEBOOK_APP_ID, FACEBOOK_FORCE_DIALOG_AUTH, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET, GII_DEPLOY_TARGET, GGP_CONSUMER_KEY, GGP_SECRET_KEY, GGP_APP_ID, GGP_AUTO_INIT, Analytics
	}
}
