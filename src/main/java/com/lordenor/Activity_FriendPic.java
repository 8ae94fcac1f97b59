package com.lordenor;

/**
 * Photo wall of app.Friend_Id (request 15 ListUserPhotos), read-only: the Activity_MePic wall
 * without the add tile and the long-press delete. Started by Activity_Friend and
 * Activity_Dynamic.
 */
public class Activity_FriendPic extends Activity_MePic {

	/**
	 * Returning false is what removes the add tile and the long-press delete from the inherited
	 * wall.
	 */
	@Override
	protected boolean isOwn() {
		return false;
	}
}
