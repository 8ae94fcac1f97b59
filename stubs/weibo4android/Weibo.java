/*
 * Stand-in for the weibo4android microblog library, which no registry serves and whose sign-in
 * service cannot be reached here. Only the members the app calls; posted statuses are kept in
 * STATUSES, where a test can see them.
 */
package weibo4android;

import java.util.ArrayList;
import java.util.List;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {

	public static final List<String> STATUSES = new ArrayList<String>();

	private String token, tokenSecret;

	public RequestToken getOAuthRequestToken() throws WeiboException {
		return new RequestToken();
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Only recorded here; the library posts the status to the service.
	 */
	public void updateStatus(String status, String lat, String lng) throws WeiboException {
		if (!AccessToken.isIssued(token, tokenSecret)) {
			throw new WeiboException("token not authorized");
		}
		synchronized (STATUSES) {
			STATUSES.add(status + " @" + lat + "," + lng);
		}
	}
}
