package ru.normevel.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

/** The programs run as child processes, as the README runs them; their exit code is the answer. */
public class JavaProgramsTest {

    /**
     * The JVM sets java.version after the command line's -D, so the JavaVer cases with a given version run
     * through this main: it sets the property and then hands over to the program.
     */
    public static void main(String[] args) {
        System.setProperty("java.version", args[0]);
        JavaVer.main(new String[0]);
    }

    private static String out;

    private static int run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                dir(JavaVer.class) + File.pathSeparator + dir(JavaProgramsTest.class)));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (Scanner s = new Scanner(p.getInputStream()).useDelimiter("\\A")) {
            out = s.hasNext() ? s.next().trim() : "";
        }
        return p.waitFor();
    }

    private static String dir(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @Test
    public void javaVerExitsWithTheMajorVersion() throws Exception {
        assertEquals(8, run(JavaProgramsTest.class.getName(), "1.8.0_202"));
        assertEquals("8", out);
        assertEquals(17, run(JavaProgramsTest.class.getName(), "17.0.15"));
        assertEquals(21, run(JavaProgramsTest.class.getName(), "21"));
        assertEquals("21", out);
        // the README's plain run prints the code it exits with
        int code = run("ru.normevel.core.JavaVer");
        assertEquals(code, Integer.parseInt(out) & 0xff);
    }

    @Test
    public void javaArchExitsWith64Or32AndOneWhenUnknown() throws Exception {
        String[][] cases = {{"amd64", "64"}, {"aarch64", "64"}, {"x86", "32"}, {"arm", "32"}, {"", "1"}};
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]), run("-Dos.arch=" + c[0], "ru.normevel.core.JavaArch"));
        }
    }
}
