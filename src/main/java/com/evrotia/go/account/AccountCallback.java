package com.evrotia.go.account;

import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.data.UserInfo;

/**
 * AccountManager.login reads getToken synchronously. A non-empty value, together with a stored
 * secret and uid, skips the network.
 */
public interface AccountCallback {

    /**
     * 获取保存的token
     */

    public String getToken();

    /**
     * 登录成功时回调的方法
     * 
     * @param oauthToken 授权通过的accessToken.
     * @param requestCode 请求码
     * @param userInfo 用户信息
     */
    public void onSuccess(OAuthToken oauthToken, int requestCode, UserInfo userInfo);

    /**
     * 登录失败时回调的方法
     * 
     * @param errorCode 错误码
     * @param requestCode 请求码
     */
    public void onFailure(int errorCode, int requestCode);
}
