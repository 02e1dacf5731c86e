package com.zaldenia.sdk.bean;

/**
 * The login reply, as Gson reads it.
 */
public class LoginBean {
    /**
     * Gson fills these fields by their JSON names. An absent account_type reads 0, which falls
     * under "otherwise" and counts as Google.
     */
    private String login_token;
    private String login_code;
    private String uuid;
    private String username;
    /**
     * 1 = email account, 2 = guest, 3 = Facebook, otherwise Google.
     */
    private int account_type;

    public String getLogin_token() {
        return login_token;
    }

    public String getLogin_code() {
        return login_code;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public int getAccount_type() {
        return account_type;
    }
}
