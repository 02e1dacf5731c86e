package com.zaldenia.sdk.model.fb;

/**
 * The role that the Facebook tasks and the points mall act for, with the task list's type and
 * the task's id of the current request.
 */
public class RoleBean {
    private String role_id;
    private String role_name;
    private String server_id;
    private String type;
    /**
     * activity_id is a string here, while ActivityBean's id is an int.
     */
    private String activity_id;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    /**
     * role_name is stored but has no getter, and it is not among the fields sent with the role.
     */
    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }
}
