/*
 * Stand-in for the engine's native-library bootstrap (io.github.noodle1983.Boostrap). There are no
 * native libraries here: it only records the path it is given.
 */
package io.github.noodle1983;

public class Boostrap {
    public static String filesPath;

    public static void InitNativeLibBeforeUnityPlay(String filePath) {
        filesPath = filePath;
    }
}
