/*
 * Holds the logged-in user's session data and travels between screens as a Parcelable. The parcel
 * constructor reads the five strings in the same order writeToParcel writes them.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user: id, session, state ("1" for a guest), user type and the server's check
 * value. Passed between screens as the "userinfo" extra.
 */
public class VelritoUser implements Parcelable {
	private String loginId;
	private String sessionid;
	private String state;
	private String userType;
	private String value;

	public VelritoUser() {

	}

	/**
	 * The order is loginId, sessionid, state, userType, value. Changing it on only one side would
	 * shift every field on read.
	 */
	private VelritoUser(Parcel in) {
		loginId = in.readString();
		sessionid = in.readString();
		state = in.readString();
		userType = in.readString();
		value = in.readString();
	}

	/**
	 * Android looks up this public static CREATOR to rebuild the user from a Parcel.
	 */
	public static final Parcelable.Creator<VelritoUser> CREATOR = new Parcelable.Creator<VelritoUser>() {

		@Override
		public VelritoUser createFromParcel(Parcel in) {
			return new VelritoUser(in);
		}

		@Override
		public VelritoUser[] newArray(int size) {
			return new VelritoUser[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginId);
		dest.writeString(sessionid);
		dest.writeString(state);
		dest.writeString(userType);
		dest.writeString(value);
	}

	/**
	 * The guest record action passes this value to the recovery picture as the uid.
	 */
	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
