/*
 * Carries the nickname, user id and three check flags that LoginWeiboTask parses from a successful
 * login reply.
 */
package com.ralrebex.hdty.login;

public class LoginResponse{
	public String nickName;
	public String userId;
	public boolean isSweiboCheck;
	public boolean isQweibocheck;
	public boolean isQZonecheck;
}
