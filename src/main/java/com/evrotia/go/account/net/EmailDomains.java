/*
 * Holds common email domain suffixes and the fixed account-server page URLs.
 */
package com.evrotia.go.account.net;

/**
 * 邮箱域名后缀以及与帐号相关的网址
 *
 */
public class EmailDomains {

	/**
	 * Each suffix includes the @. The array is public and not final, so it can be changed at run
	 * time.
	 */
	public static String[] domains = {
			"@gmail.com",
			"@hotmail.com",
			"@qq.com",
			"@yahoo.com",
			"@163.com",
			"@126.com",
			"@sina.com",
			"@msn.com",
			"@yandex.ru",
			"@mail.com",
			"@live.com",
			"@naver.com"
	};

	/**
	 * These are concatenated from AppInfo.scheme and AppInfo.host when this class loads, so later
	 * changes to those fields are not reflected here.
	 */
	public static final String loginUrl = AppInfo.scheme+"://"+AppInfo.host+"/goaccount/commonservice.do?funid=4";
	/**
	 * The agreement and privacy URLs end with an empty lang= value.
	 */
	public static final String agreementUrl = AppInfo.scheme+"://"+AppInfo.host+"/goaccount/commonservice.do?funid=7&pn=agreement&lang=";
	public static final String privacyUrl = AppInfo.scheme+"://"+AppInfo.host+"/goaccount/commonservice.do?funid=7&pn=privacy&lang=";
	public static final String accountInfoUrl = AppInfo.scheme+"://"+AppInfo.host+"/goaccount/commonservice.do?funid=8";

	//get用户中心url
    public static final String getCenterUrl =AppInfo.scheme+"://"+AppInfo.host+"/goaccount/UserCenter/getcenter.action";
    public static final String validateMailUrl=AppInfo.scheme+"://"+AppInfo.host+"/goaccount/UserCenter/validatemail.action";

    //本机回环地址
    public static String loopbackAddress="127.0.0.1";
}
