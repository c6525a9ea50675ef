// Stand-in for the treasury base library's digest helper; only the members this module calls.
package kd.tmc.fbp.common.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class TmcDigestHelper {

    /** Base64 of the SHA-256 digest of the UTF-8 bytes of {@code text}. */
    public static String getSHA256Base64Str(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
