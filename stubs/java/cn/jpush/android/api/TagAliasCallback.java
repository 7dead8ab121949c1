package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush client's callback (the push service is not rebuilt here).
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
