package com.elderel.wenfex.common.config;

import com.elderel.wenfex.common.volley.volley.IRequest;

/**
 * Server paths; IRequest puts the server base in front of each.
 */
public class API {
	// 用户
	public static final String USER_LOGIN = "/user/login";
	public static final String LOGIN_OUT = "/user/logout";
	public static final String CHECK_TOKEN = "/user/checkToken";
	public static final String USER_DETAIL = "/user/detail";
	public static final String USER_MONEY = "/user/money";
	public static final String USER_REGISTER = "/user/register";
	public static final String CHECK_PHONE_EXIST = "/user/checkPhoneExist";
	public static final String CHECK_PHONE_NUMBER = "/user/checkPhoneNumber";
	public static final String SEND_CODE = "/sms/sendCode";
	public static final String CHECK_CODE = "/sms/checkCode";
	public static final String FIND_PASSWORD_SEND_CODE = "/sms/findPasswordCode";
	public static final String FIND_PASSWORD_UPDATE_PWD = "/user/findPassword";
	public static final String RESET_USER_PWD = "/user/updatePassword";
	public static final String USER_RAISE = "/user/raise";
	public static final String USER_TRADES = "/user/trades";
	public static final String TRADING_POSITION = "/user/positions";
	public static final String USER_COMMISSION = "/user/commission";
	public static final String REGISTER_AGREEMENT = "/page/registerAgreement";
	// 银行卡
	public static final String BANK_NAME = "/bank/branch";
	public static final String BANK_NAME_SEND_CODE = "/bank/sendCode";
	public static final String SEND_BIND_BANK = "/bank/bind";
	// 众筹
	public static final String ALL_PRODUCT_PRICE = "/product/allPrice";
	public static final String RAISE_LIST = "/raise/list";
	public static final String RAISE_DETAILS = "/raise/detail";
	public static final String BUY_RECORD = "/raise/buyRecord";
	public static final String MAX_BUY_NUMBER = "/raise/maxBuy";
	public static final String RAISE_BUY = "/raise/buy";
	public static final String PROJECT_DESC = "/page/projectDesc";
	public static final String MANAGEMENT_AGREEMENT = "/page/managementAgreement";
	public static final String BUY_AGREEMENT = "/page/buyAgreement";
	// 行情
	public static final String MARKET_LIST = "/market/list";
	public static final String KCHART_NEW = IRequest.HOST + "/page/kline?symbol=";
	// 交易
	public static final String PRODUCT_PRICE = "/product/price";
	public static final String LOAD_MARKET = "/trade/depth";
	public static final String PLACE_ORDER = "/trade/order";
	public static final String NO_DEAL = "/trade/openOrders";
	public static final String CANCELLATIONS = "/trade/cancel";
	public static final String TRADING_HISTORY = "/trade/history";
	public static final String USER_ASSET = "/trade/asset";
	public static final String PRODUCT_NEWS_LIST = "/news/list";
	public static final String NEWS_DETAILS = "/page/news";
	public static final String PRODUCT_EARNINGS = "/product/earnings";
	public static final String PRODUCT_DETAILS_WEBVIEW = "/page/product";
}
