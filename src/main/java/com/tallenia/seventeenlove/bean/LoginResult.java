/*
 * Payload of the login response, carried as the data of a ResultBean: a code string plus a nested
 * profile of the signed-in user.
 */
package com.tallenia.seventeenlove.bean;

public class LoginResult {

    public String code;

    public UserInfoBean userInfo;

    /**
     * Flat profile record; ids, times and the volunteer flag arrive as strings and are not parsed
     * here.
     */
    public static class UserInfoBean {
        public int id;
        public String userKey;
        public String userPhone;
        public String userNickname;
        public String userShareKey;
        public int userNetworkNum;
        public String userParentId;
        public String userHeadimgurl;
        public String userLastLoginIp;
        public String userLastLoginTime;
        public String userCreateTime;
        public String userVolunteerFlag;
        public String sourceDevice;
        public String sourceChannel;
    }

}
