package tv.ralrorix.lib.account;

/**
 * Declared in Java so that Kotlin callers may use both the accessor and the property forms
 * (getUser() and user, isLogged() and isLogged).
 */
public interface AccountService {

    String getLastLoginName();

    void setLastLoginName(String lastLoginName);

    String getLastLoginPasswd();

    void setLastLoginPasswd(String lastLoginPasswd);

    boolean isLogged();

    void login(Object user);

    Object getUser();

    void setUser(Object user);

    String getEnterPriseName();

    void setEnterPriseName(String enterPriseName);

    void logout();

    String getUserToken();

    Long getUserId();

    String getUserName();

    void setUserId(long userId);

    /**
     * 得到当前的用户手机号
     */
    String getUserPhoneNumber();

    boolean isUserLogout();

    boolean getAuthed();

    boolean isAuthed();

    void auth(boolean authed);

    int getUserType();

    void setUserType(int userType);

    boolean isExpired();

    void setExpired(boolean isExpired);

    NetStreamSaveManager getNetStreamSaveManager();

}
