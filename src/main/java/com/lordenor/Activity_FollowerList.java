package com.lordenor;

/**
 * The users app.Friend_Id follows (request 23 ListFriends), shown as Activity_FansList shows the
 * followers. Started by the 关注 counter in Activity_Me and Activity_Friend.
 */
public class Activity_FollowerList extends Activity_FansList {

	/**
	 * Only the request differs from the followers list; the layout, rows and paging all come from
	 * Activity_FansList.
	 */
	@Override
	protected byte routine() {
		return Jason.LISTFRIENDS;
	}
}
