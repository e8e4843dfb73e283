/*
 * Chooses Robolectric's graphics mode by whether a native runtime library for this OS and
 * processor is on the classpath. It then runs the single AppScenario.launch test and turns the
 * outcome into the process exit status.
 */
package com.meltatec.crm;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app on the JVM: runs AppScenario under Robolectric, prints the screens, saves a PNG. */
public class RunApp {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // NATIVE graphics needs librobolectric-nativeruntime for this OS and processor (1.0.19: none for
        // Linux on Arm); elsewhere LEGACY draws no pixels.
        String os = System.getProperty("os.name").toLowerCase().startsWith("linux") ? "linux"
                : System.getProperty("os.name").toLowerCase().startsWith("mac") ? "mac" : "windows";
        // Maps the JVM's amd64 to x86_64. On 64-bit Linux on a PC the probe is
        // /native/linux/x86_64/librobolectric-nativeruntime.so.
        String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
        String lib = os.equals("windows") ? "robolectric-nativeruntime.dll"
                : "librobolectric-nativeruntime." + (os.equals("mac") ? "dylib" : "so");
        boolean nativeOk = RunApp.class.getResource("/native/" + os + "/" + arch + "/" + lib) != null;
        System.setProperty("robolectric.graphicsMode", nativeOk ? "NATIVE" : "LEGACY");
        Result r = new JUnitCore().run(Request.method(AppScenario.class, "launch"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // The exit code is 0 only when the test passed, after every failure's trace has gone to
        // standard error.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
