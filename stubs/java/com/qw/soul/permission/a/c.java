// Stand-in for the SoulPermission library, under the name the app writes (com.qw.soul.permission.a.c):
// called when the user comes back from the app's system settings page.
package com.qw.soul.permission.a;

import android.content.Intent;

public interface c {
    void a(Intent data);
}
