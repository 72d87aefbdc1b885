package com.orange.scc.entity;

/**
 * 登录/注册/找回密码的返回结果，msg 为用户信息 JSON 或提示文字
 */
public class LoginResult extends ResultJson {
}
