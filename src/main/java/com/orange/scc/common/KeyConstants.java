/*
 * Holds the string keys the app uses for stored settings and user data, plus a few flag values and
 * the search-history limit. TEXTSIZE is read through SPUtils.getInfoSP by WikiCommListAdapter to
 * choose its title size.
 */
package com.orange.scc.common;

public class KeyConstants {
	public static final String KEY_APP_SER_ID = "key_app_ser_id";
    public static final String KEY_VERSION_NEW = "key_version_new";
    public static final String KEY_IS_FIRST = "key_is_first";
    public static final String KEY_IS_LOGIN = "key_is_login";
    public static final String KEY_NEWS_TYPE_DEFAULT = "key_news_type_default";
    public static final String KEY_NEWS_TYPE_OTHER = "key_news_type_other";
    public static final String KEY_NEWS_TYPE_VERSION = "key_news_type_version";
    public static final String KEY_USER_CATEGORYS = "key_user_categorys";
    public static final String KEY_USER_FAV_CATALOG = "key_user_fav_catalog";
    /**
     * Unlike the constants around it, this one is a value rather than a key name, and its string
     * is the same as KEY_NO.
     */
    public static final String KEY_DEVICE_TYPE = "0";
    /**
     * The keys from here to KEY_USER_IS_PROMPT name fields of the signed-in user's profile. When
     * reading saved data, go by the stored string: the expert and shop id keys end in ids,
     * although their constant names do not.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_NUM = "key_user_num";
    public static final String KEY_USER_NAME = "key_user_name";

    public static final String KEY_USER_ROLE = "key_user_role";
    public static final String KEY_USER_MOBILE = "key_user_mobile";
    public static final String KEY_USER_QQ = "key_user_qq";
    public static final String KEY_USER_WX = "key_user_wx";
    public static final String KEY_USER_EMAIL = "key_user_email";
    public static final String KEY_USER_ADDRESS = "key_user_address";
    public static final String KEY_USER_PWD = "key_user_pwd";
    public static final String KEY_USER_LEGALIZE = "key_user_legalize";
    public static final String KEY_USER_T_NAME = "key_user_t_name";
    public static final String KEY_USER_AVATAR = "key_user_avatar";
    public static final String KEY_USER_EXPERT_ID = "key_user_expert_ids";
    public static final String KEY_USER_EXPERT_STATE = "key_user_expert_state";
    public static final String KEY_USER_SHOP_ID = "key_user_shop_ids";
    public static final String KEY_USER_SHOP_STATE = "key_user_shop_state";
    public static final String KEY_USER_CODES = "key_user_codes";
    public static final String KEY_USER_PROFILE = "key_user_profile";
    public static final String KEY_USER_LABEL = "key_user_label";
    public static final String KEY_USER_EIMG = "key_user_eimg";
    public static final String KEY_USER_SHOP_NAME = "key_user_shop_name";
    public static final String KEY_USER_SHOP_PIC = "key_user_shop_pic";
    public static final String KEY_USER_IS_PROMPT = "key_user_is_prompt";
    public static final String KEY_QUERY_HISTORY = "key_query_history";
	public static final String KEY_PUSH_TOGGLE = "key_push_toggle"; // 推送开关
	public static final String KEY_USER_PUSH_USER_ID= "key_user_push_user_id"; // 推送ID
	public static final String KEY_USER_PUSH_CHANNEL_ID= "key_user_push_channel_id"; // 推送渠道ID
    public static final String KEY_USER_PUSH_FLAG= "key_user_push_flag"; // 推送标记

    public static final String KEY_USER_LOGIN_TYPE = "key_user_login_type"; // 登录类型

    public static final String KEY_LOCAL_LOCATION = "key_local_location";
    public static final String KEY_LOCAL_HOT_NEWS = "key_local_hot_news";
	public static final String KEY_LOCAL_NEWS = "key_local_news";
	/**
	 * The stored value is one of 90, 115, 130 or 165. WikiCommListAdapter treats an empty or any
	 * other value the same as 115.
	 */
	public static final String TEXTSIZE = "textSize"; // 字体大小

    /**
     * Flag values are stored as the strings 0 and 1. The list adapter's recommend check compares
     * against the literal 1, which is the same string as KEY_YES.
     */
    public static final String KEY_NO = "0";
    public static final String KEY_YES = "1";

    // 历史搜索最大条数
    public static final int MAX_COUNT_HISTORY = 30;
}
