/*
 * Holds login state behind getters and setters. User name and password start empty, the verified
 * and manager flags start false, remain starts at 99 and token starts false, while Manager and
 * Role start null.
 */
package com.prinoza.bean;

public class LogInOut {
    private String Manager;
    private String Role;
    private String userName = "";
    private String password = "";
    /**
     * Boxed Boolean, so setIsVerified can store null and getIsVerified returns it unchanged.
     */
    private Boolean isVerified = false;
    private Boolean isManager = false;
    private int remain = 99;
    private Boolean token = false;

    public void setUserName(String name) {
        this.userName = name;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public void setIsVerified(Boolean result) {
        this.isVerified = result;
    }

    public Boolean getIsVerified() {
        return this.isVerified;
    }

    public void setIsManager(Boolean yn) {
        this.isManager = yn;
    }

    /**
     * The Manager string is separate from the isManager flag. Setting one does not change the
     * other.
     */
    public void setManager(String yn) {
        this.Manager = yn;
    }

    public String getManager() {
        return this.Manager;
    }

    public void setRole(String role) {
        this.Role = role;
    }

    public String getRole() {
        return this.Role;
    }

    public Boolean getIsManager() {
        return this.isManager;
    }

    public int getRemain() {
        return this.remain;
    }

    public void setRemain(int value) {
        this.remain = value;
    }

    public void setToken(boolean yn) {
        this.token = yn;
    }

    /**
     * Unboxes token. It cannot be null because setToken only takes a primitive.
     */
    public boolean getToken() {
        return this.token;
    }
}
