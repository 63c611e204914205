/*
 * Stand-in for the host platform's ResManager: no language packs, so the text given is the text.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... params) {
        return text;
    }
}
