/*
 * Collects the app's shared compile-time constants in one interface: handler message codes,
 * activity request and result codes, Intent and Bundle key strings, server result codes, storage
 * folder names, sizes and time spans, plus a nested class of MiaoZhenEvents labels. Nothing here
 * runs on its own. A class can reach these names by implementing the interface or by qualifying
 * them with Constants. Every field is a compile-time constant, so its value is copied into each
 * class that uses it, and changing one means rebuilding those classes too.
 */
package com.ralrebex.hdty.util;

/**
 * Fields declared in an interface are implicitly public, static and final, so the declarations
 * below need no modifiers and none of them can be reassigned at run time.
 */
public interface Constants {

	/**
	 * A member class of an interface is implicitly public and static, so it is reached as
	 * Constants.MiaoZhenEvents without an enclosing instance. Its PARAM_ fields are key strings,
	 * and the rest are Chinese text labels kept verbatim, so anything matching on them compares
	 * the exact characters.
	 */
	class MiaoZhenEvents {

		public static final String PARAM_ADB_NAME = "adbName";
		public static final String PARAM_COLUMN_NAME = "ColumnName";
		public static final String PARAM_USER_ID = "userID";
		public static final String PARAM_PLAY_TIME = "playTime";

		public static final String INDEX_ADV = "首页轮播广告位";
		public static final String COLUMN_ADV = "节目页通栏广告位";
		public static final String INTERACTIVE_AD = "互动广告位";
		public static final String INTERACTIVE_AD_IN_CHATROOM = "聊天室中互动广告位";
		public static final String CLICK = "点击";
		public static final String DISPLAY = "展示";
		public static final String CLOSE = "关闭";

		public static final String USER_ENTER = "用户进入";
		public static final String USER_LEAVE = "用户离开";

		public static final String BG_CHAT_EVERY_DAY = "每天聊背景图";
	}

	/**
	 * Both flags are the constant false, so code that tests them has its branch fixed when it is
	 * built; flipping one takes effect only after recompiling the classes that read it.
	 */
	boolean IS_MULTIPLE = false;
	boolean NOT_UPDATE = false;
	String APP_VERSION = "2.1.1";
	String DISPATCH_CHANNEL = "498801";
	String TV_ID = "50";
	String TV_COLUMN_ID = "6594";
	/**
	 * Begins with a slash, while the SportsGo folder names below do not; keep that difference in
	 * mind when building paths from them.
	 */
	String SMART_TV_AD_PATH = "/AD";
	String RALREBEX_TV_SDCARD_PATH = "SportsGo";
	/**
	 * This folder sits inside RALREBEX_TV_SDCARD_PATH, as does the save folder below, so renaming the
	 * root means editing all three. The leading dot makes the cache a hidden directory.
	 */
	String RALREBEX_TV_CACHE_PATH = "SportsGo/.cache";
	String RALREBEX_TV_SAVE_PATH = "SportsGo/save";

	/**
	 * Handler message codes form one flat int space that the language does not check for clashes,
	 * as the jumps here (0, 3, 9, 10) show. A switch cannot hold two case labels with the same
	 * value, so a new code needs a number that no other code handled in the same switch already
	 * uses.
	 */
	int MSG_HANDLER_SUCCESS_COLUMN_RECOMMEND = 0;
	int MSG_HANDLER_FAILED_COLUMN_RECOMMEND = 3;
	int MSG_HANDLER_FAILED_CREATE_RALREBEX_FOLDER = 9;
	int MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG = 10;
	int MSG_HANDLER_SUCCESS_GET_DATA = 11;
	int MSG_HANDLER_FAILED_GET_DATA = 12;
	int MSG_HANDLER_SUCCESS_COLUMN_SPECIFIC = 13;
	int MSG_HANDLER_FAILED_COLUMN_LIVE_TAG = 14;

	int MSG_HANDLER_FAILED_MSG = 15;
	int MSG_HANDLER_SUCCESS_MSG = 16;

	int MSG_HANDLER_FAILED_MSG_COUNT = 18;
	int MSG_HANDLER_ALREADY_VOTE = 325;

	int MSG_HANDLER_SEND_COMMENT_SUCESS = 21;
	int MSG_HANDLER_INPUT_IN_SCOPE = 22;
	int MSG_HANDLER_INPUT_OUT_SCOPE = 23;
	int MSG_HANDLER_SUCCESS_GET_ATTENTION = 24;
	int MSG_HANDLER_SUCCESS_GET_ORDER = 25;
	int MSG_HANDLER_SUCCESS_GET_RANK = 26;
	int MSG_HANDLER_EXIT_NOT = 27;
	int MSG_HANDLER_SEND_COMMENT_FAILED = 45;
	int MSG_HANDLER_UI_CHANGE = 44;
	int MSG_HANDLER_NO_DATA_RECOMMEND = 46;
	int MSG_HANDLER_NO_DATA_MY_FAVOURITE = 47;
	int MSG_HANDLER_SHOW_ERROR_INFO = 40;
	int MSG_HANDLER_HIDE_ERROR_INFO = 41;

	int MSG_HANDLER_FAILED_COLUMN_SPECIFY = 42;
	int MSG_HANDLER_SUCCESS_GET_DATA_NULL = 43;

	int MSG_HANDLER_FAILED_EPG = 31;
	int MSG_HANDLER_FAILED_FEEDBACK = 49;

	int MSG_HANDLER_FAILED_COLUMN_LIVE_TAG_MORE = 35;
	int MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG_MORE = 34;
	int MSG_HANDLER_SUCCESS_EPG = 30;
	int MSG_HANDLER_EPG_SHOW_SEPCIAL = 32;
	int MSG_HANDLER_EPG_SHOW_TIPS = 28;
	int MSG_HANDLER_EPG_SHOW_NOW = 29;
	int MSG_HANDLER_EPG_SHOW_NOW_ANIM_LEFT = 54;
	int MSG_HANDLER_EPG_SHOW_NOW_ANIM_RIGHT = 55;
	int MSG_HANDLER_EPG_SHOW_PAGE_FIRST = 33;
	int MSG_HANDLER_SUCCESS_FEEDBACK = 48;
	int MSG_HANDLER_SCREEN_DARK = 51;
	int MSG_HANDLER_SCREEN_LIGHT = 52;
	/**
	 * 604800000 is 7 × 24 × 60 × 60 × 1000, a week counted in milliseconds, and it still fits in
	 * an int, whose maximum is 2147483647. A span of 25 days or more would not fit, so a longer
	 * period needs a long field.
	 */
	int NUM_DAY_NOT_DELETE = 604800000; // 一星期

	int MSG_HANDLER_EPG_CLEAR_ADAPTER_DATA = 50;

	int MSG_HANDLER_SUCCESS_GET_ACTION = 100;
	int MSG_HANDLER_FAILED_GET_ACTION = 101;
	int MSG_HANDLER_SUCCESS_ACTION_SHARE = 102;
	int MSG_HANDLER_FAILED_ACTION_SHARE = 103;
	int MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER = 104;
	int MSG_HANDLER_FAILED_AUTH_ACTION_SHARE = 105;
	int MSG_HANDLER_VIDEO_READY = 106;

	int MSG_HANDLER_SUCCESS_RECOMMEND_LAYOUT = 300;
	int MSG_HANDLER_FAILURE_RECOMMEND_LAYOUT = 301;
	int MSG_HANDLER_SUCCESS_RECOMMEND_SPORT_EVENT = 302;
	int MSG_HANDLER_FAILURE_RECOMMEND_SPORT_EVENT = 303;

	int MSG_HANDLER_REPOST_SUCCESS = 300;
	int MSG_HANDLER_REPOST_FAIL = 301;

	int MSG_HANDLER_GET_SHARE_CONTENT_SUCCESS = 305;
	int MSG_HANDLER_GET_SHARE_CONTENT_FAILED = 306;

	int MSG_HANDLER_ADVANCETIPS_INVISABLE = 307;

	int MSG_UPDATE_TIME = 308;
	int MSG_SET_AD_BACKGROUND = 309;

	int MSG_HANDLER_ADD_FRIEND = 340;
	int MSG_HANDLER_ADD_FRIEND_SUCCESS = 332;
	int MSG_HANDLER_ADD_FRIEND_FAILED = 333;

	int MSG_HANDLER_DELETE_FRIEND = 338;
	int MSG_HANDLER_DELETE_FRIEND_SUCCESS = 334;
	int MSG_HANDLER_DELETE_FRIEND_FAILED = 335;

	int MSG_HANDLER_GET_FRIENDS_SUCCESS = 336;
	int MSG_HANDLER_GET_FRIENDS_FAILED = 337;

	int MSG_HANDLER_INVITE_FRIEND_SUCCESS = 330;
	int MSG_HANDLER_INVITE_FRIEND_FAILED = 331;

	int MSG_HANDLER_IGNORE_INVITATION_SUCCESS = 326;
	int MSG_HANDLER_IGNORE_INVITATION_FAILED = 327;

	int MSG_HANDLER_DELETE_ALL_MESSAGE_SUCCESS = 328;
	int MSG_HANDLER_DELETE_ALL_MESSAGE_FAILED = 329;

	int MSG_HANDLER_FOLLOW_SUCCESS = 323;
	int MSG_HANDLER_FOLLOW_FAILED = 324;

	int MSG_HANDLER_COMMIT_TABLE_SUCCESS = 322;
	int MSG_HANDLER_COMMIT_TABLE_FAILED = 321;
	int MSG_HANDLER_FAILED_ISNEED_COMMIT_TABLE = 320;
	int MSG_HANDLER_SUCCESS_ISNEED_COMMIT_TABLE = 319;

	int MSG_HANDLER_DELETE_MESSAGE = 341;
	int MSG_HANDLER_DELETE_MESSAGE_SUCCESS = 342;
	int MSG_HANDLER_SHOW_DELETE_DIALOG = 339;
	int MSG_HANDLER_DELETE_MESSAGE_FAILED = 343;

	int MSG_HANDLER_QUERY_USER_SUCCESS = 344;
	int MSG_HANDLER_QUERY_USER_FAILED = 345;

	int MSG_HANDLER_DEL_CHAT_SUCCESS = 346;
	int MSG_HANDLER_DEL_CHAT_FAILED = 347;

	int MSG_HANDLER_GET_365_SUCCESS = 348;
	int MSG_HANDLER_GET_365_FAILED = 349;
	int MSG_HANDLER_GET_365_NOT_LOGIN = 350;

	int MSG_HANDLER_GET_VIDEO_LIST_SUCCESS = 351;
	int MSG_HANDLER_GET_VIDEO_LIST_FAILED = 352;

	int MSG_HANDLER_DOWNLOAD_UPDATE = 36; // 下载更新
	int MSG_HANDLER_DOWNLOAD_FAILED = 37; // 下载失败
	int MSG_HANDLER_DOWNLOAD_FINISH = 39; // 下载完成

	int MSG_HANDLER_DOWNLOAD_TOTAL = 38;

	int MSG_HANDLER_WEIBO_AUTH_FAILURE = 56;

	int MSG_HANDLER_AUTH_OUT_OF_TIME = 60;

	int MSG_HANDLER_EPG_IDENTIFY_QUIT = 200;
	int MSG_HANDLER_EPG_IDENTIFY_SUCCESS = 201;
	int MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT = 202;
	int MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK = 203;

	int MSG_HANDLER_GET_SCORE_SUCCESS = 219;
	int MSG_HANDLER_GET_SCORE_FAILED = 220;

	int MSG_HANDLER_KICKOUT_SUCCESS = 221;
	int MSG_HANDLER_KICKOUT_FAILED = 222;

	int MSG_HANDLER_VOTE_SUCCESS = 210;
	int MSG_HANDLER_VOTE_FAILED = 217;
	int MSG_HANDLER_SCORE_LACK_FAILED = 213;
	int MSG_HANDLER_WAIT_VOTE_RESULT = 216;

	int MSG_HANDLER_CHATROOM_CLOSED = 215;
	int MSG_HANDLER_NO_CHATROOM = 218;

	int MSG_HANDLER_LEAVE_CHATROOM_SUCCESS = 211;
	int MSG_HANDLER_LEAVE_CHATROOM_FAILED = 212;

	int MSG_HANDLER_JOIN_CHATROOM_SUCCESS = 206;
	int MSG_HANDLER_JOIN_CHATROOM_FAILED = 207;

	int MSG_HANDLER_GET_USERSCORE_SUCCESS = 208;
	int MSG_HANDLER_GET_USERSCORE_FAILED = 209;

	int MSG_HANDLER_NOT_IN_CHATROOM = 225;

	int MSG_HANDLER_GET_INDEX_ADVS_SUCCESS = 223;
	int MSG_HANDLER_GET_INDEX_ADVS_FAILED = 224;
	int MSG_HANDLER_AUTO_SCROLL_INDEX_ADVS = 226;

	int MSG_HANDLER_CREATE_CHATROOM_SUCCESS = 228;
	int MSG_HANDLER_CREATE_CHATROOM_FAILED = 229;
	int MSG_HANDLER_DISMISS_POP_WINDOW = 230;

	int MSG_ACTION_STOP = 310;
	int MSG_ACTION_CHANGE_TV = 311;
	int MSG_HANDLER_PAUSE_THREAD = 312;
	int MSG_HANDLER_RESUME_THREAD = 313;
	int MSG_HANDLER_SCROLL_LIST_VIEW = 227;

	int MSG_HANDLER_SUCCESS_GET_CHATROOM_AD = 314;
	int MSG_HANDLER_FAILED_GET_CHATROOM_AD = 316;

	int MSG_HANDLER_SUCCESS_UNBIND_PHONE = 317;
	int MSG_HANDLER_FAILED_UNBIND_PHONE = 318;

	/**
	 * The RESULT_CODE_ ints sit in the 3000s and the REQUEST_CODE_ ints in the 1000s, so the two
	 * groups never share a value.
	 */
	int RESULT_CODE_PREVIOUS_COLUMN_LIST = 3000;
	int RESULT_CODE_LOGIN_WEIBO = 3001;
	int RESULT_CODE_SYS_MSG_COLUMN = 3002;
	int RESULT_CODE_SYS_MSG_ACTIVITY = 3003;
	int RESULT_CODE_SYS_MSG_FAVOURIT = 3004;
	int RESULT_CODE_SYS_ACCOUNT_LOGOUT = 3005;
	int RESULT_CODE_SYS_BIND_WEIBO = 3006;
	int RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST = 3007;
	int RESULT_CODE_EPG = 3008;
	int RESULT_CODE_ACCOUNT_INFO = 3009;
	int RESULT_CODE_IMAGE_SHOW = 3010;
	int RESULT_CODE_SYS_MSG_TO_ACTION = 3011;
	int RESULT_CODE_FINISH_ACTION_ACTIVITY = 3012;
	int RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED = 3013;
	int RESULT_CODE_ADV = 3014;

	int RESULT_CODE_HAVE_NOT_VOTE = 3158;

	/**
	 * Set to 1, far below the 3000s used by the other int RESULT_CODE_ fields.
	 */
	int RESULT_CODE_OUT_OF_TIME = 1;
	int REQUEST_CODE_PREVIOUS_COLUMN_LIST = 1000;

	/**
	 * An int, while the other VALUE_RESULT_CODE_ fields are strings, so it is compared as a number
	 * and not with equals on text.
	 */
	int VALUE_RESULT_CODE_WEIBO_AUTH_TIMEOUT = 9999;

	int REQUEST_CODE_LOGIN_WEIBO = 1001;
	int REQUEST_CODE_SYS_MSG = 1002;
	int REQUEST_CODE_ACCOUNT_SETTING = 1003;
	int REQUEST_CODE_BIND_WEIBO = 1004;

	int REQUEST_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST = 1005;
	int REQUEST_CODE_EPG = 1006;
	int REQUEST_CODE_ACCOUNT_INFO = 1007;
	int REQUEST_CODE_IMAGE_SHOW = 1008;
	int REQUEST_CODE_PERSONAL_CENTER = 1009;
	int REQUEST_CODE_START_ACTION_ACTIVITY = 1010;
	int REQUEST_CODE_GROUP_GOODS_ACTIVITY = 1011;

	String TAG_WEIBO_SINA = "sina";
	String TAG_WEIBO_QQ = "qq";

	String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	String REDIRECT_URL = "http://tvapi.example/tv_api/loginSina";

	String KEY_RESPONSE = "Response";
	String KEY_RESULTE_CODE = "result-code";
	String KEY_RTVC_LIST = "rtvc_list";

	/**
	 * These codes are strings, so they must be compared with equals against the received text,
	 * since == on strings tests identity. They are matched as text, not as numbers, so "03118"
	 * would not equal "3118".
	 */
	String VALUE_RESULT_CODE_WEIBO_AUTH_FAILURE = "1";
	String VALUE_RESULT_CODE_SUCCESS = "0";
	String VALUE_RESULT_CODE_BIND_FAILED = "3118";
	String VALUE_RESULT_CODE_SCORE_LACK = "4113";
	String VALUE_RESULT_CODE_APP_NO_APP_DATE = "3127";

	String VALUE_RESULT_CODE_CHATROOM_CLOSED = "3150";
	String VALUE_ALREADY_VOTE = "2024";
	String VALUE_NOT_LOGIN = "3174";

	String ACTION_TIME_HOUR_HALF = "action_time_hour_half";

	/**
	 * This code is a String while the two after it are ints, so each must be compared in the form
	 * it is declared.
	 */
	String RESULT_CODE_NOT_INCLUDE = "3166";
	int RESULT_CODE_CHATROOM_FULL = 3157;
	int RESULT_CODE_CHATROOM_NOT_EXIST = 3156;

	String BUNDLE_LOADING_CONTENT = "bundle_loading_content";
	String BUNDLE_LOADING_TITLE = "bundle_loading_tile";

	String ACTION_DELETE_BATCH_FAV = "action_delete_batch_fav";
	String OPEN_ACTION_ACTIVITY = "intent.open.action.activity";

	/**
	 * The play data types are positive while the period-video group type is -1, so the negative
	 * value cannot be confused with either play type.
	 */
	int PLAY_DATA_TYPE_NORMAL = 1;
	int PLAY_DATA_TYPE_PERIOD_VIDEO = 2;
	int GROUP_TYPE_PERIOD_VIDEO = -1;

	/**
	 * Values rise with progress: 0 before play, 1 during and 2 after, so numeric order matches the
	 * order of the states.
	 */
	int STATUS_COLUMN_UNPLAY = 0;
	int STATUS_COLUMN_PLAYING = 1;
	int STATUS_COLUMN_PLAYED = 2;

	/**
	 * For these key strings, only the string value matters, not the field name, so the side that
	 * stores a value and the side that reads it must use the same constant.
	 */
	String INTENT_NAME_COLUMN = "intent_name_column";
	String INTENT_NAME_CHANNEL_ID = "intent_name_channel_id";
	String INTENT_NAME_EPG = "intent_name_epg";
	String INTENT_NAME_SYSTEM_MSG_COUNT = "intent_name_sys_msg_count";
	String INTENT_NAME_SYSTEM_TIME = "intent_name_system_time";
	String INTENT_NAME_CURRENT_TIME = "intent_name_current_time";
	String INTENT_RANK_ITEM = "intent_name_rank_item";
	String INTENT_RANK_ITEM_ID = "intent_name_rank_item_id";
	String INTENT_NAME_COLUMN_INFO_COLUMN = "intent_name_column_info_column";
	String INTENT_NAME_TAG_INFO_ITEM = "intent_name_tag_info_item";
	String INTENT_NAME_COMMENT_COLUMN = "intent_name_comment_column";

	String INTENT_NAME_COPYTRIGHT_VIDEO = "intent_name_copyright_video";

	/** 聊天室id identify */
	String INTENT_ACTIVE_ID = "intent_active_id";

	String INTENT_NAME_USER_VOTE = "intent_name_user_vote";
	String INTENT_NAME_USER_VOTE_STR = "intent_name_user_vote_str";

	// 团购活动商品实体
	String INTENT_NAME_GROUP_GOODS = "intent_name_group_goods";

	// 团购时是否喜欢该节目
	String INTENT_NAME_FAV_WITH_NETWORK = "intent_name_fav_with_network";

	String INTENT_NAME_DATA = "intent_name_data";

	String INTENT_NAME_COMMENT_COLUMN_ID = "intent_name_comment_column_id";

	String INTENT_NAME_COLUMN_ID = "intent_name_column_id";
	String INTENT_NAME_COLUMN_NAME = "intent_name_column_name";
	String INTENT_NAME_COLUMN_IMAGE_URL = "intent_name_column_image_url";
	String INTENT_NAME_COLUMN_INFO_WEIBO_ID = "intent_name_column_info_weibo_id";
	String INTENT_NAME_COLUMN_INFO_WEIBO_TYPE = "intent_name_column_info_weibo_type";
	String INTENT_NAME_FEED_ID = "intent_name_feed_id";
	String INTENT_NAME_CHATROOM_ID = "intent_name_chatroom_id";
	String INTENT_NAME_CHATROOM = "intent_name_chatroom";
	String INTENT_NAME_IDENTIFY = "intent_name_identify";
	String INTENT_NAME_TAG = "intent_name_tag";
	String INTENT_NAME_ADV = "intent_name_adv";
	String INTENT_NAME_ADV_FLAG = "intent_name_adv_flag";

	String INTENT_NAME_URL_WEIBO_BIND = "intent_url_weibo_bind";

	String INTENT_NAME_URL_VIDEO = "intent_name_url_video";

	// handler
	String ACTION_USER_BINDED = "action.user.binded";
	/**
	 * These small codes fill the low range of handler codes together with 0, 3 and 9 near the top,
	 * so every value from 0 to 16 is taken and 18 comes next.
	 */
	int MSG_HANDLER_GIF_LOADING_PROGRESS = 8;
	int MSG_HANDLER_DOWNLOAD_IMAGE_FAILED = 4;
	int MSG_HANDLER_CACHE_CLEAR_IMAGE_PROGRESS_DATA = 5;

	int MSG_HANDLER_CACHE_CLEAR_IMAGE_MEMOERY_TOTOAL = 6;

	int MSG_HANDLER_LOADING_BLOCK_START = 1;
	int MSG_HANDLER_LOADING_BLOCK_STOP = 2;

	int MSG_PRELOAD_SUCCESS = 205;

	/**
	 * The names do not give a unit. The 1000 factors in TIME_WAKEUP and TIME_DEFAULT_LIVE_STREAM
	 * fit milliseconds, giving 600000 for ten minutes and 10000 for ten seconds, and 60000 for
	 * TIME_SCREEN_DARK reads the same way as one minute.
	 */
	long TIME_DEFAULT_MSG = 5000;

	long TIMEOUT_EXIT = 2000;

	int MSG_HANDLER_GET_LARGER_IMAGE_SUEEESS = 7;

	int MSG_HANDLER_SLEEP = 214;

	/** 休眠时间 */
	long TIME_SCREEN_DARK = 60000;
	/** 唤醒时间 */
	long TIME_WAKEUP = 10 * 60 * 1000;

	int MSG_LOCATION_UPDATE_TIMEOUT = 204;

	int MSG_HANDLER_CLEAN_CACHE = 236;

	// 可用内存最低值
	long INTERNAL_MEMORY_REMAINNIG_SPACE = 20 * 1024 * 1024;

	// 每个广告最大的文件size
	long INTERNAL_MEMORY_AD_MAX_FILE_SIZE = 3 * 1024 * 1024;

	// 内存中预留的最大广告文件空间
	long INTERNAL_MEMORY_AD_PREDICT_SIZE = INTERNAL_MEMORY_AD_MAX_FILE_SIZE / 3;

	/**
	 * As with the memory sizes above, 100 * 1024 * 1024 = 104857600 is computed in int and only
	 * then widened to long. A product past 2147483647, such as 3 * 1024 * 1024 * 1024, would wrap
	 * before widening unless one factor is written as a long, such as 1024L. The predicted ad size
	 * above is 3145728 / 3 = 1048576 using integer division, so it follows any change to the
	 * maximum file size.
	 */
	long NUM_UPLINE_CACHE = 100 * 1024 * 1024;

	/**
	 * 10 * 1000 = 10000.
	 */
	long TIME_DEFAULT_LIVE_STREAM = 10 * 1000;

	int MSG_HANDLER_FAILED_GET_COLUMN_INFO = 232;
	int MSG_HANDLER_SUCCESS_GET_COLUMN_INFO = 231;

	int MSG_HANDLER_SUCCESS_GET_RULE = 233;
	int MSG_HANDLER_FAILED_GET_RULE = 234;

	int CHANGE_PORTRAIT_HINT_TEXT_DISMISS = 235;

	/**
	 * Set to 1000000, far above every other message code here, all of which stay below 400, so it
	 * cannot collide with them.
	 */
	int MSG_HANDLER_SYSTEM_EXIT = 1000000;

	/**
	 * 下载实时统计广告栏
	 */
	int FLAG_ADV_MAIN = 1;

	/**
	 * Forms a pair with FLAG_ADV_MAIN above; the two ad flags are 1 and 2.
	 */
	int FLAG_ADV_EPG = 2;

	/**
	 * The key strings follow no single prefix: some start with intent_name_, others with intent_,
	 * url_ or webview_, so use the constant rather than retyping its text.
	 */
	String INTENT_FROM_EPG = "intent_from_epg";

	/** 竞技赛事 - 立即抢答 webview 传进来的intent 用来给我用的随便的一个常量 */
	String INTENT_URL_FROM_TYPE = "url_from_type";

	/** 竞技赛事 - 排名兼容代码 从哪个url里来 */
	String INTENT_FROM_RANK2_URL = "intent_rank2_url";
	/** 竞技赛事 - 排名兼容代码 从哪个atr.type 里来 */
	String INTENT_FROM_RANK2_TYPE = "intent_rank2_rank_type";

	/** 竞技赛事 - 从系统信息到具体公告 需要用到竞技赛事的id */
	String INTENT_URL_FROM_ID = "url_from_type_id";

	/** 竞技赛事打开buttonna */
	String INTENT_NAME_URL = "intent_url";
	String INTENT_NAME_FROM = "intent_name_from";
	String INTENT_NAME_FROM_HOME = "intent_name_from_home";
	/** 红包按钮生命周期的标志值 */
	String INTENT_IS_BUTTON_NEED_SHOW = "intent_is_button_need_show";
	
	// intent参数  --- 是米粒群聊还是私聊?
	String INTENT_IS_CHAT_MULTIPLE = "intent_is_chat_multiple";

	/** 私聊中参数值 */
	String INTENT_TARGET_USER_ID = "intent_target_user_id";
	String INTENT_NAME_DOWNLOAD_FILE = "intent_name_download_file";

	String INTENT_WEBVIEW_NEED_TITLE = "webview_need_title";

	// webView chatRoomDataUrl
	String INTENT_CHAT_ROOM_DATA_URL = "intent_chat_room_data_url";

	/**
	 * webview传入intent中的值。链接的类型
	 */
	String INTENT_NAME_URL_TYPE = "intent_name_url_type";

}
