// Stand-in for Gson's JavaVersion under the name the app's build gave it: hands on to
// com.google.code.gson:gson.
package com.google.gson.v;

import com.google.gson.internal.JavaVersion;

public final class e {
    private e() {
    }

    // The running Java's major version.
    public static int b() {
        return JavaVersion.getMajorJavaVersion();
    }
}
