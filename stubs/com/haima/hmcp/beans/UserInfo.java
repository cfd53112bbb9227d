// Stand-in for the cloud game streaming SDK.
package com.haima.hmcp.beans;

public class UserInfo {
    public String userId;
    public String userToken;
}
