// Stand-in for the host platform's resource texts (kd.bos); returns the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Returns description with its arguments filled: "%s"-style through String.format when the text has a
     * "%" and arguments are given, otherwise each "{n}" replaced by args[n].
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        String text = description;
        if (text != null && args != null && args.length > 0 && text.contains("%")) {
            return String.format(text, args);
        }
        for (int i = 0; args != null && i < args.length && text != null; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
