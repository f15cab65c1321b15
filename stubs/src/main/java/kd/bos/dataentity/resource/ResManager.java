// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.resource;

/**
 * Localized texts. This stand-in has only the zh_CN texts the code carries: the text comes back as
 * given, with {0}, {1}… filled from the arguments when there are any.
 */
public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
