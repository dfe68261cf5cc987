// Stand-in for the SoulPermission library, under the name the app writes (com.qw.soul.permission.bean.a_2):
// one permission: its name in a; b() tells whether the screen should explain it before asking again
// (Android's shouldShowRequestPermissionRationale).
package com.qw.soul.permission.bean;

public class a_2 {
    public String a;
    private final boolean rationale;

    public a_2(String name, boolean rationale) {
        this.a = name;
        this.rationale = rationale;
    }

    public boolean b() {
        return rationale;
    }
}
