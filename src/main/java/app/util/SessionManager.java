/*
 * Reads session values, login state and expiry, each either from a given session or from the one
 * getSession resolves.
 */
package app.util;

public class SessionManager {
    public static Session currentSession;

    public static Object getSessionValue(String key) {
        return getSessionValue(key, getSession());
    }

    /**
     * A null session throws NullPointerException.
     */
    public static Object getSessionValue(String key, Session session) {
        return session.getValue(key);
    }

    public static boolean isLoggedIn() {
        return isLoggedIn(getSession());
    }

    public static boolean isLoggedIn(Session session) {
        return session.isLoggedIn();
    }

    public static long getExpireTime() {
        return getExpireTime(getSession());
    }

    public static long getExpireTime(Session session) {
        return session.getExpireTime();
    }

    public static Session getSession() {
        // Until currentSession is assigned, calls fall back to Session.getDefault().
        return currentSession == null ? Session.getDefault() : currentSession;
    }
}
