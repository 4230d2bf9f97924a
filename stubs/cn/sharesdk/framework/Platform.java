/*
 * Stand-in for cn.sharesdk.framework.Platform (MobTech ShareSDK), which no package registry serves.
 * The app only names it as a type in PlatformActionListener callbacks, so it has no members here.
 */
package cn.sharesdk.framework;

public abstract class Platform {
}
