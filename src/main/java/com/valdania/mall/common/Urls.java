package com.valdania.mall.common;

/**
 * The shop server's addresses. The server comes from the system property "mall.server", so that
 * runs and tests can point the app at another server; by default it is the shop's own.
 */
public class Urls {
    public static final String SERVER = System.getProperty("mall.server", "https://m.shop.example");
    public static final String PLATFORM = "android";

    public static final String HOME_URL = SERVER + "/app-mall/page/index.html";
    public static final String START_URL = SERVER + "/app-mall/page/start.html";
    public static final String PAY_RESULT_URL = SERVER + "/app-mall/page/payResult.html";
    public static final String LOGOUT_URL = SERVER + "/app-mall/api/logout";
    public static final String LOGIN_URL = SERVER + "/app-mall/api/login";
    public static final String UPDATE_URL = SERVER + "/app-mall/api/update";
    public static final String AD_URL = SERVER + "/app-mall/api/ad";
}
