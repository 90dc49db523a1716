/*
 * Plain holder for one listed user: image string, user id, username, display name and a bitmap,
 * each reached through a getter and setter with no checks, so unset fields read as null.
 */
package kk.insta.saver.instagramstory;

import android.graphics.Bitmap;

public class DataObj {

	private String mImage, mUserid, mUsername, mName;
	private Bitmap bitmap;
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getUserid() {
		return mUserid;
	}
	public void setUserid(String userid) {
		this.mUserid = userid;
	}
	
	public String getImage() {
		return mImage;
	}
	public void setImage(String image) {
		this.mImage=image;
	}
	
	public String getUsername() {
		return mUsername;
	}
	public void setUsername(String username) {
		this.mUsername = username;
	}
	public String getName() {
		return  mName;
	}
	public void setName(String name) {
		this.mName = name;
	}

}
