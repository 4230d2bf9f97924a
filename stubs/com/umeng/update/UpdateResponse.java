/*
 * Stand-in for com.umeng.update.UpdateResponse (UMeng auto-update SDK), which no package registry
 * serves. It only passes from the update listener back to UmengUpdateAgent.showUpdateDialog; the
 * stand-in never offers an update, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
