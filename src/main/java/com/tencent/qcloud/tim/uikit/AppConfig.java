/*
 * Process-wide mutable strings kept in static fields and shared without any synchronization; the
 * chat holders read toUserId and nickName from here to build their labels, and every field starts
 * out empty.
 */
package com.tencent.qcloud.tim.uikit;

public class AppConfig {
    public static String wxnum="";//微信号
    public static String toUserId="";
    public static String userLeftIconurl="";
    public static String userRightIconurl="";
    public static String userId="";
    public static String phonenum="";//手机号
    public static String nickName="";//昵称
    public static String invateId="";//邀约id
    public static String inviteViewHouseTime="";//邀约看房时间
}
