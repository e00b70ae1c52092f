package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/userInfo as asked for by UserAgentEditActivity.initData, which reads none of it.
 */
public class UserBean {
}
