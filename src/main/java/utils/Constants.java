/*
 * Groups the app's fixed values as compile-time constants in static nested classes sorted by use:
 * server settings, server script names, intent extra keys, action codes, JSON reply keys, menu ids
 * and labels, preference keys and social page addresses. Other code reads them through the nested
 * class name. DevelopperUtils, for example, uses Constants.Config when it builds the script
 * address.
 */
package utils;

public final class Constants {
	
	/**
	 * Server and build settings; DevelopperUtils.getScriptUrl joins one of the two base addresses
	 * with PATH_DIR_ANDROID.
	 */
	public static class Config {
		
		public static final int DATABASE_VERSION = 2;
		
		public static final String LOCALHOST = "http://192.168.1.15/";
		
		public static final String DOMAIN_NAME = "http://www.app.example/";

		public static final String PATH_DIR_ANDROID = "cm_apps/android/release-2-05/";

		public static final String EMAIL_CONTACT = "contact@app.example";

		public static final String SEPARATOR = "@separator@";

		/**
		 * False makes getScriptUrl use DOMAIN_NAME; true switches it to LOCALHOST.
		 */
		public static final boolean DEVELOPER_MODE = false;
		
		public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	}

	/**
	 * File names of the server scripts, given relative to a base address; only the notifications
	 * one sits in a subfolder.
	 */
	public static class Scripts {
		
		public static final String SCRIPT_INTIALISATION = "cm_initApplication.php";
		
		public static final String SCRIPT_GET_EVENTS = "cm_getEvents.php";
		
		public static final String SCRIPT_GET_EVENT_INFOS = "cm_getEventInfo.php";
		
		public static final String SCRIPT_GET_ORGANISATEURS = "cm_getOrganisateurs.php";
		
		public static final String SCRIPT_GET_ORGANISATEUR_INFOS = "cm_getOrganisateurInfo.php";
		
		public static final String SCRIPT_GET_LOCATIONS = "cm_getLocations.php";
		
		public static final String SCRIPT_SET_ACTIONS = "cm_setAction.php";
		
		public static final String SCRIPT_NOTIFICATIONS_MANAGE_DEVICE = "notifications/manageDevice.php";
	}

	/**
	 * Keys for extras and arguments passed between screens.
	 */
	public static class Intent {
		
		public static final String KEY_DATE = "date";
		
		public static final String KEY_LATITUDE = "lat";
		
		public static final String KEY_LONGITUDE = "lgt";
		
		public static final String KEY_COUVERTURE = "couverture";
		
		public static final String KEY_ID_EVENT = "eid";
		
		public static final String KEY_ID_THEME = "id_theme";
		
		public static final String KEY_ORGANISATEUR_OBJECT= "organisateur_object";
		
		public static final String KEY_HEADER_TITLE = "header_title";
		
		public static final String KEY_ID_ORGANISATEUR = "id_organisateur";
		
		public static final String KEY_MAP_TITLE = "map_title";
		
		public static final String KEY_MAP_SNIPPET = "map_snippet";
		
		public static final String KEY_CURRENT_POSITION = "currentPosition";
		
		public static final String KEY_LIST_IMAGES = "listImages";
		
		public static final String KEY_SEARCH_MODE = "search_mode";
		
		public static final String KEY_FILTERS = "filters";
		
		public static final String KEY_OBJECT_TYPE = "object_type";

		/**
		 * Same text as the argument key that SearchThemesFragment.newInstance writes and reads.
		 */
		public static final String KEY_EVENT_TYPE = "event_type";
	}

	/**
	 * Key and code values for user actions; ACTION_ADD_AVIS is the only code defined.
	 */
	public static class Action {
		
		public static final String KEY_ACTION = "action";
		
		public static final int ACTION_ADD_AVIS = 1;
	}

	/**
	 * Field names expected in the server's JSON replies.
	 */
	public static class Json {
		
		public static final String KEY_SUCCESS = "success";
		
		public static final String KEY_DATA = "data";
		
		public static final String KEY_MESSAGE = "message";
		
		public static final String KEY_ERROR = "error";
		
		public static final String KEY_COUNT = "count";
	}

	/**
	 * Ids and labels for the menu; section ids are 200, 300 and 400 while item ids are 100, 101,
	 * 401 and 402, so no two ids here are equal.
	 */
	public static class Menu {
		
		public static final int ID_SECTION_SORTIES = 200;
		
		public static final int ID_ITEM_EVENTS = 100;
		
		public static final int ID_ITEM_PROMOS = 101;
		
		public static final int ID_SECTION_PROMOS = 300;
		
		public static final int ID_ITEM_NOTIFICATIONS = 401;
		
		public static final int ID_SECTION_SETTINGS = 400;
		
		public static final int ID_ITEM_MENTIONS = 402;
		
		public static final String KEY_SECTION_SORTIES = "Les sorties";
		
		/**
		 * The section and the item below share this label text.
		 */
		public static final String KEY_SECTION_PROMOS = "Promotions / Nouveautés";
        
        public static final String KEY_ITEM_PROMOS = "Promotions / Nouveautés";

        public static final String KEY_ITEM_EVENTS = "Evènements";
		
		public static final String KEY_SECTION_SETTINGS = "Paramètres";
		
		public static final String KEY_ITEM_NOTIFICATIONS = "Notifications";
		
		public static final String KEY_ITEM_MENTIONS = "Mentions légales";
		
		public static final String KEY_SECTION_CORSICA_MOVE = "Corsica Move";
	}

	/**
	 * Key names used for stored preferences.
	 */
	public static class Preferences {
		
		public static final String KEY_FIRST_LAUNCH = "first_launch";
		
		public static final String PROPERTY_REG_ID = "property_reg_id";
		
		public static final String PROPERTY_APP_VERSION = "property_app_version";
	}

	/**
	 * Public page addresses for the app's social accounts.
	 */
	public static class Social {
		
		public static final String FACEBOOK_URL = "https://www.facebook.com/ExamplePage";
		
		public static final String TWITTER_URL = "https://twitter.com/ExampleAccount";
	}
}
