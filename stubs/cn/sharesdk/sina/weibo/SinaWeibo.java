/*
 * Stand-in for cn.sharesdk.sina.weibo.SinaWeibo (MobTech ShareSDK Sina Weibo platform), which no
 * package registry serves. Only its NAME is used, to pick the platform in OnekeyShare.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";
}
