// Stand-in for the Twitter SDK's sign-in session: a type only.
package com.twitter.sdk.android.core;

/**
 * Has no members, unlike the Twitter SDK's session, which carries the user's id and name.
 */
public class TwitterSession {
}
