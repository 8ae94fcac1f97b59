/*
 * Stand-in for the weibo4android microblog library (see weibo4android.Weibo). An account always
 * gets the same token pair, as a real sign-in service gives for a granted app.
 */
package weibo4android.http;

import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static final Set<String> issued = new HashSet<String>();

	private final String token, tokenSecret;

	/**
	 * Derived from the account; the library fetches the pair.
	 */
	AccessToken(String account) {
		token = "tk" + Integer.toHexString(account.hashCode());
		tokenSecret = "sc" + Integer.toHexString(("secret" + account).hashCode());
		synchronized (issued) {
			issued.add(token + "&" + tokenSecret);
		}
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public static boolean isIssued(String token, String tokenSecret) {
		synchronized (issued) {
			return issued.contains(token + "&" + tokenSecret);
		}
	}
}
