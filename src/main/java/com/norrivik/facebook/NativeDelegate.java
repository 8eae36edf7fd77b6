/*
 * Relays Facebook results from Java callers into native code. Each public static method passes its
 * arguments unchanged to a private static native method with a matching parameter list. These are
 * the fbOsSuccess status, the ids, the caller's user_data and callback integers, and the result
 * payload. The class holds no state. OnLogin and OnRecieveNotify also return the native method's
 * boolean to their Java caller.
 */
package com.norrivik.facebook;

public class NativeDelegate {
	/**
	 * JNI binds these declarations by class, method name and parameter types, so renaming one or
	 * changing a parameter type makes the call fail with UnsatisfiedLinkError the first time it
	 * runs. The user_data and callback integers are opaque values that only the native side
	 * interprets, and they are handed back exactly as received. Each Object[][] payload is passed
	 * through as is, so its row layout is fixed only by the code that builds it and the native
	 * code that reads it.
	 */
	private native static void GetAnyUsersResponse(int fbOsSuccess, String user_facebook_id, int user_data, int callback, Object[][] res);
	private native static void GetGroupInfoResponse(int fbOsSuccess, String group_id, int user_data, int callback, String id, String name, String link, int likes, String pic);
	private native static void GetUserFriendsResponse(int fbOsSuccess, String user_facebook_id, int user_data, int callback, Object[][] res);
	private native static void GetUserGameFriendsResponse(int fbOsSuccess, String user_facebook_id, int user_data, int callback, Object[][] res);
	private native static void GetUserInfoResponse(int fbOsSuccess, String user_facebook_id, int user_data, int callback, String id, String name, String email, String pic);
	private native static void IsUserLikedGroupResponse(int fbOsSuccess, String user_id, String group_id, int user_data, int callback, boolean res);
	/**
	 * Login has a boolean result, which OnLogin hands back to its caller.
	 */
	private native static boolean Login(int userData, int callback);
	private native static void Logout(int userData, int callback);
	private native static void Posted(boolean complite, int user_data, int callback);
	private native static void UpdateLikesCount(int likesCount);
	private native static void UpdatePageLikedInfo(boolean pageLiked);
	private native static void UsersInvited(boolean complite, String ids, int user_data, int callback);
	private native static void SendRequestToFriends(boolean isPosted, String data, String ids, int user_data, int callback);
	private native static void SendRequest(boolean isPosted, String data, String ids, int user_data, int callback);
	private native static boolean RecieveNotify(int fbOsSuccess, String from, String notify_data, int user_data, int callback);
	
	/**
	 * Group fields arrive already split into separate arguments (id, name, link, likes, pic)
	 * rather than as one object, and they are forwarded in that same order.
	 */
	public static void OnGetGroupInfo(int fbOsSuccess, String group_id, int user_data, int callback, String id, String name, String link, int likes, String pic){
		NativeDelegate.GetGroupInfoResponse(fbOsSuccess, group_id, user_data, callback, id, name, link, likes, pic);
	}
	/**
	 * The friends array is forwarded without being read or copied here, so any change to its shape
	 * has to be made on both the Java producer side and the native side.
	 */
	public static void OnGetUserGameFriends(int fbOsSuccess, String user_facebook_id, int user_data, int callback, Object[][] res){
		NativeDelegate.GetUserGameFriendsResponse(fbOsSuccess, user_facebook_id, user_data, callback, res);
	}
	public static void OnGetAnyUsersResponse(int fbOsSuccess, String user_facebook_id, int user_data, int callback, Object[][] res){
		NativeDelegate.GetAnyUsersResponse(fbOsSuccess, user_facebook_id, user_data, callback, res);
	}
	public static void OnGetUserFriends(int fbOsSuccess, String user_facebook_id, int user_data, int callback, Object[][] res){
		NativeDelegate.GetUserFriendsResponse(fbOsSuccess, user_facebook_id, user_data, callback, res);
	}
	/**
	 * User fields are forwarded flattened in the same way as group info, in the order id, name,
	 * email, pic.
	 */
	public static void OnGetUserInfo(int fbOsSuccess, String user_facebook_id, int user_data, int callback, String id, String name, String email, String pic){
		NativeDelegate.GetUserInfoResponse(fbOsSuccess, user_facebook_id, user_data, callback, id, name, email, pic);
	}
	public static void OnIsUserLikedGroup(int fbOsSuccess, String user_id, String group_id, int user_data, int callback, boolean res){
		NativeDelegate.IsUserLikedGroupResponse(fbOsSuccess, user_id, group_id, user_data, callback, res);
	}
	/**
	 * The native boolean is returned unchanged, so the caller sees whatever the native Login
	 * decides.
	 */
	public static boolean OnLogin(int userData, int callback){
		return NativeDelegate.Login(userData, callback);
	}
	public static void OnLogout(int userData, int callback){
		NativeDelegate.Logout(userData, callback);
	}
	public static void OnPosted(boolean complite, int user_data, int callback){
		NativeDelegate.Posted(complite, user_data, callback);
	}
	public static void OnUpdatePageLikedInfo(boolean pageLiked){
		NativeDelegate.UpdatePageLikedInfo(pageLiked);
	}
	public static void OnUsersInvited(boolean complite, String ids, int user_data, int callback){
		NativeDelegate.UsersInvited(complite, ids, user_data, callback);
	}
	public static void OnSendRequestToFriends(boolean isPosted, String data, String ids, int user_data, int callback) {
		NativeDelegate.SendRequestToFriends(isPosted, data, ids, user_data, callback);
	}
	public static void OnSendRequest(boolean isPosted, String data, String ids, int user_data, int callback) {
		NativeDelegate.SendRequest(isPosted, data, ids, user_data, callback);
	}
	/**
	 * Unlike most relays here, this one returns the native boolean to the Java caller.
	 */
	public static boolean OnRecieveNotify(int fbOsSuccess, String from, String notify_data, int user_data, int callback){
		return NativeDelegate.RecieveNotify(fbOsSuccess, from, notify_data, user_data, callback); 
	}		
}
