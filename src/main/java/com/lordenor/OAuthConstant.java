/*
 * Keeps one shared microblog client and the request and access tokens so that separate sign-in
 * screens can reach them.
 */
package com.lordenor;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Holds the microblog client and the OAuth tokens between the sign-in screens.
 */
public class OAuthConstant {

	private static OAuthConstant instance;
	private Weibo weibo;
	private RequestToken requestToken;
	private AccessToken accessToken;

	/**
	 * Synchronized so two threads cannot create separate instances; getWeibo below has no such
	 * lock.
	 */
	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	public Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * accessToken starts null, so setAccessToken must run before either getter.
	 */
	public String getToken() {
		return accessToken.getToken();
	}

	public String getTokenSecret() {
		return accessToken.getTokenSecret();
	}
}
