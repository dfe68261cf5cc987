// Stand-in for the SoulPermission library, under the name the app writes (com.qw.soul.permission.a.a_2):
// the answer to a permission check: a(all, granted) or b(the refused ones).
package com.qw.soul.permission.a;

public interface a_2 {
    void a(com.qw.soul.permission.bean.a_2[] granted);

    void b(com.qw.soul.permission.bean.a_2[] refused);
}
