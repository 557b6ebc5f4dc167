package session;

/**
 * The session the app holds for its user: started with the app, ended on logout.
 */
public class SessionManager {
    private static SessionManager instance;

    /**
     * The current session, or null when there is none.
     */
    public static SessionManager getInstance() {
        return instance;
    }

    public static void start() {
        instance = new SessionManager();
    }

    public void onLogout() {
        if (instance == this) {
            instance = null;
        }
    }
}
