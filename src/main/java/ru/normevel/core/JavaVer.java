/*
 * Prints the running JVM's major Java version and also uses it as the process exit status, so a
 * caller can read either.
 */
package ru.normevel.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Вывод версии Java
 */
public class JavaVer{

    /**
     * Takes the major version: "1.8.0_202" gives 8, "17.0.15" gives 17.
     */
    private static final Pattern VER_PATTERN = Pattern.compile("^(?:1\\.)?(\\d+)");

    public static void main(String[] args){

        String ver = System.getProperty("java.version");

        Matcher matcher = VER_PATTERN.matcher(ver);

        // Stays -1 if the version string has no leading digits or the captured number fails to
        // parse.
        int javaVer = -1;

        if(matcher.find()){
            try{
                javaVer = Integer.valueOf(matcher.group(1));
            }catch(Exception ignore){}
        }

        System.out.println(javaVer);

        System.exit(javaVer);

    }


}
