/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback (JPush push SDK), which no package registry
 * serves: the answer to JPushInterface.setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param responseCode 0 on success
     * @param alias        the alias that was set
     * @param tags         the tags that were set (none for setAlias)
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
