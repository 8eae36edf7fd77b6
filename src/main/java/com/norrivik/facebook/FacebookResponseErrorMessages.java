/*
 * Text passed to OnFailed together with the matching code from FacebookResponseErrorCodes, so the
 * native side receives both a number and a readable reason. Failures raised by the SDK or the
 * Graph API carry their own message instead of one of these.
 */
package com.norrivik.facebook;

/**
 * Messages paired by name with the error codes.
 */
public class FacebookResponseErrorMessages {
    public static final String FBNoAccessTokenMessage              = "No active access token found.";
    public static final String FBRequestResultNilMessage           = "Result is nil or not a required type.";
    public static final String FBResultSerializationErrorMessage   = "Result serialization error.";
    public static final String FBNoGrantedPermissionErrorMessage   = "No required permissions granted.";
    public static final String FBInviteRequestErrorMessage         = "Invite request cannot be showing.";
    public static final String FBGameRequestErrorMessage           = "Game request cannot be showing.";
    public static final String FBShareErrorMessage                 = "Unable to send shared content.";
}
