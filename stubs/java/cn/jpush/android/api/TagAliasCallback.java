// Stand-in for the JPush push SDK: the callback that JPushInterface.setAliasAndTags answers
// (code 0 = set; the app also handles 6002 = timeout).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
