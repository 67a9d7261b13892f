// Stand-in for Firebase Authentication: AuthResult (a finished sign-in; the app reads nothing from it).
package com.google.firebase.auth;

public interface AuthResult {
}
