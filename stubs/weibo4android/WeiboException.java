/*
 * Stand-in for the weibo4android microblog library, which no registry serves and whose sign-in
 * service cannot be reached here. Only the members the app calls.
 */
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
