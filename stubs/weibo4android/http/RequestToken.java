/*
 * Stand-in for the weibo4android microblog library (see weibo4android.Weibo). signIn plays the
 * sign-in page: the account grants the request token and the page goes to the callback URL,
 * which carries the verifier that getAccessToken exchanges.
 */
package weibo4android.http;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import weibo4android.WeiboException;

public class RequestToken {

	private static final String AUTHENTICATE = "http://api.t.sina.com.cn/oauth/authenticate";
	private static final String CALLBACK = "weibo4android://OAuthActivity";
	private static final Map<String, RequestToken> pending = new HashMap<String, RequestToken>();

	private final String token = UUID.randomUUID().toString().replace("-", "");
	private String verifier, account;

	public RequestToken() {
		synchronized (pending) {
			pending.put(token, this);
		}
	}

	public String getAuthenticationURL() {
		return AUTHENTICATE + "?oauth_token=" + token;
	}

	/**
	 * Checked locally; the library exchanges the verifier with the service.
	 */
	public AccessToken getAccessToken(String pin) throws WeiboException {
		if (pin == null || pin.length() == 0 || !pin.equals(verifier)) {
			throw new WeiboException("invalid oauth_verifier");
		}
		return new AccessToken(account);
	}

	public static String signIn(String authenticationUrl, String account) {
		String token = authenticationUrl.replaceAll(".*oauth_token=([0-9a-f]+).*", "$1");
		RequestToken requestToken;
		synchronized (pending) {
			requestToken = pending.get(token);
		}
		requestToken.account = account;
		requestToken.verifier = Integer.toString(100000 + (int) (Math.random() * 900000));
		return CALLBACK + "?oauth_token=" + token + "&oauth_verifier=" + requestToken.verifier;
	}
}
