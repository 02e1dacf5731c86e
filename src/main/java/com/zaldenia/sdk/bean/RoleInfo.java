/*
 * Holds the game's role details as strings plus an int type. Each value is read back through a
 * getter, except type, which has only a setter.
 */
package com.zaldenia.sdk.bean;

/**
 * The game's role, as the game reports it. Type 1 enters the game, type 2 creates the role.
 */
public class RoleInfo {
    private String role_id;
    private String role_name;
    /**
     * Kept as text, so a level such as 12 is stored as "12" and is not compared as a number here.
     */
    private String role_level;
    private String server_id;
    private String server_name;
    /**
     * The class comment gives 1 and 2 as the meanings; a type never set stays 0, which matches
     * neither.
     */
    private int type;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
