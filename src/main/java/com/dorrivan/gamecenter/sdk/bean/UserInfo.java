/*
 * Holds one account's id, name, type, token, password, binding flag and creation time. It
 * implements Serializable so it can travel in a Bundle, as BindTipDialog reads it with
 * getSerializable("userInfo").
 */
package com.dorrivan.gamecenter.sdk.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Values for userType: 1 marks a guest and 2 a registered user.
     */
    public static int TYPE_GUEST = 1;       // 游客
    public static int TYPE_REGISTERED = 2;  // 注册用户


    private long userId;            //用户ID
    private String userName;     //用户名
    private int userType;           //用户类型
    private String token;
    private String password;

    private int binding;
    // 账号创建时间
    private long createTime = System.currentTimeMillis() / 1000;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public int getBinding() {
        return binding;
    }

    public void setBinding(int binding) {
        this.binding = binding;
    }

    /**
     * Seconds since the epoch, taken when the object was built unless setCreateTime replaced it.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
