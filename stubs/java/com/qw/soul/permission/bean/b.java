// Stand-in for the SoulPermission library, under the name the app writes (com.qw.soul.permission.bean.b):
// the set of permissions to check, built by a(String...).
package com.qw.soul.permission.bean;

public class b {
    private final String[] names;

    private b(String[] names) {
        this.names = names;
    }

    public static b a(String... names) {
        return new b(names);
    }

    public String[] names() {
        return names.clone();
    }
}
