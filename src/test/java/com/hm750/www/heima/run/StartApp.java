package com.hm750.www.heima.run;

import java.util.Locale;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: mvn -q test-compile exec:exec@start -Dsteps="..." (steps: see LaunchApp and the README).
 * NATIVE graphics (real pixels in the screenshots) where the native runtime for this machine is on
 * the class path, else LEGACY (texts still print); -Drobolectric.graphicsMode=... wins.
 */
public class StartApp {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.graphicsMode", "").isEmpty()) {
            System.setProperty("robolectric.graphicsMode", nativeRuntimeHere() ? "NATIVE" : "LEGACY");
        }
        System.out.println("graphicsMode=" + System.getProperty("robolectric.graphicsMode"));
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Volley's threads are not daemons: end the JVM here
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Is native/<os>/<arch>/ of Robolectric's native runtime on the class path? */
    private static boolean nativeRuntimeHere() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);
        arch = arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        String lib = os.startsWith("windows") ? "windows/" + arch + "/robolectric-nativeruntime.dll"
                : os.startsWith("mac") ? "mac/" + arch + "/librobolectric-nativeruntime.dylib"
                : "linux/" + arch + "/librobolectric-nativeruntime.so";
        return StartApp.class.getClassLoader().getResource("native/" + lib) != null;
    }
}
