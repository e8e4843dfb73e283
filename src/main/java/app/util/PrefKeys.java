/*
 * Names the preference keys that PrefsUtils reads and writes across the app: tab page addresses
 * and titles, cached URL values, organisation and enterprise ids, session tokens and expiry, saved
 * sign-in fields and start-up flags. Readers and writers must use the same field, since the text
 * is the only link between them.
 */
package app.util;

/**
 * These values are storage and extra keys. Changing one makes data saved under the old text
 * unreachable. The fields are not final, so reassigning one changes it for every reader.
 */
public class PrefKeys {

    public static String wapHomeKey = "wap_home";
    public static String homeTitleKey = "hometitle";

    public static String wapMessageKey = "wap_message";
    public static String messageTitleKey = "messagetitle";

    public static String wapMyKey = "wap_my";
    public static String myTitleKey = "mytitle";

    public static String saveUrlCacheKey = "save_url_cache";
    public static String saveUrlCacheValueKey = "save_url_cache_value";

    public static String orgIdKey = "orgid";//当前所属的机构id

    public static String memberIdKey = "memberId";

    public static String orgNameKey = "orgName";

    public static String unitIdsKey = "unitIds";//该用户当前所拥有的企业id

    public static String unitNamesKey = "unitNames";//该用户当前所拥有的企业名

    /**
     * Unlike its neighbours, this holds display text, not a key.
     */
    public static String retryMessage = "please retry...";

    public static String agreeAgreementKey = "is_agree_agreement";

    public static String expiresInKey = "expires_in";

    /**
     * DateUtils.isTokenExpired reads this as epoch milliseconds with a default of 0, so an absent
     * value counts as expired.
     */
    public static String expireTimeKey = "expire_time";

    public static String webUrlKey = "webUrl";

    public static String mobileNumberSelectionKey = "MOBILE_NUMBER_SELECTION";

    public static String qrcodePostfixKey = "qrcode_postfix";

    /**
     * The stored key is "country__code" with two underscores. Existing data depends on that exact
     * text.
     */
    public static String countryCodeKey = "country__code";

    public static String qrCodeResultKey = "qrCodeResult";

    public static String startIsFirstKey = "startIsFirst";

    public static String isLoginKey = "isLogin";

    public static String userNameKey = "userName";

    public static String userPasswordKey = "userPassword";

    public static String firmUserNameKey = "firmUserName";

    public static String firmUserPasswordKey = "firmUserPassword";

    public static String firmUserCodeKey = "firmUserCode";

    /**
     * Its value follows a different naming style from the other keys and must stay exactly as
     * written for stored data to be found.
     */
    public static String appIdKey = "AND_MPM_CRM";

    /**
     * The key text is "loginMoel" as written. Any new value must match what was already stored.
     */
    public static String loginModelKey = "loginMoel";

    public static String loginNameKey = "loginname";

    public static String accessTokenKey = "access_token";

    public static String loginTypeKey = "login_type";

    public static String refreshTokenKey = "refresh_token";

    public static String userIdKey = "user_id";

    public static String isUserPasswordCheckKey = "isUserPasswordCheck";

    public static String callbackKey = "callback";

    public static String isTitleVisibleKey = "isTitleVisible";
}
