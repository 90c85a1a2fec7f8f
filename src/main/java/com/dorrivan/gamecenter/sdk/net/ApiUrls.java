/*
 * Builds the SDK's server endpoint addresses by joining one base address to fixed script paths.
 * Every constant is computed once, when the class is first loaded. UserSession must therefore
 * already hold the meta-data settings at that point, and later changes to the server or the debug
 * flag do not alter these strings.
 */
package com.dorrivan.gamecenter.sdk.net;

import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.UserSession;

/**
 * 接口URL类
 *
 */
public class ApiUrls {
    /**
     * Picks the base in priority order: a non-empty configured server, then a fixed HTTP debug
     * host when the debug float window flag is set, then the default HTTPS host. Paths are
     * appended with no separator, so a configured server must end with a slash; a base ending in
     * "api" would produce "apilogin.php".
     */
    private static String baseUrl() {
        String url;
        if (!TextUtils.isEmpty(UserSession.getInstance().getServer())) {
            // 配置的接口地址 (meta-data DYB_SDK_SERVER)
            url = UserSession.getInstance().getServer();
        } else if (UserSession.getInstance().isDebugFloatWindow()) {
            url = "http://203.0.113.131/";
        } else {
            url = "https://sdk1.gamecenter.example/";
        }
        return url;
    }

    /**
     * Each field calls baseUrl() again during class initialization, and all of them read the same
     * UserSession state, so they share one base.
     */
    public static final String initUrl = baseUrl() + "sdk.init.php";
    public static final String registerUrl = baseUrl() + "register.php";
    public static final String loginUrl = baseUrl() + "login.php";
    public static final String registerMobileUrl = baseUrl() + "register_mobile.php";
    public static final String findPwdConfirmUrl = baseUrl() + "find_pwd_confirm.php";
    public static final String registerVerifyUrl = baseUrl() + "register_verify.php";
    public static final String findPwdUrl = baseUrl() + "find_pwd.php";
    public static final String bindUrl = baseUrl() + "bind.php";
    public static final String bindConfirmUrl = baseUrl() + "bind_confirm.php";
    public static final String registerNameUrl = baseUrl() + "register_name.php";
    public static final String bindNameUrl = baseUrl() + "bind_name.php";
    public static final String bindNameConfirmUrl = baseUrl() + "bind_name_confirm.php";
    public static final String queryPayUrl = baseUrl() + "sdk.query_pay.php";
    public static final String ipUrl = baseUrl() + "sdk.ip.php";
    public static final String checkAuthenticationUrl = baseUrl() + "sdk.check_authentication.php";
    public static final String serverTimeUrl = baseUrl() + "server_time.php";
    public static final String checkPaywayUrl = baseUrl() + "sdk.check_payway.php";
    public static final String orderUrl = baseUrl() + "sdk.order.php";
    public static final String authenticationUrl = baseUrl() + "sdk.authentication.php";
    public static final String configInfosUrl = baseUrl() + "config_infos.php";
    public static final String submitDataUrl = baseUrl() + "sdk.submit_data.php";
    public static final String userCenterUrl = baseUrl() + "wap/sdk.user_center.php";
    public static final String announcementUrl = baseUrl() + "wap/sdk.announcement.php";
}
