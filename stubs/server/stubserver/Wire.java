// Stand-in for the game's servers: the body formats of the request families, both ways.
package stubserver;

import com.sun.net.httpserver.Headers;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted families send Base64(AES/CBC/PKCS7, zero IV) bodies. The key is the ASCII of the first
 * 16 hex digits of hash(timestamp header); the signature header is the hex hash of the plain body.
 * Answers carry the same two headers and an encrypted body.
 */
public enum Wire {
    /** Plain JSON (timezone, iap, push, promotion, social web/api, ...). */
    PLAIN(null, null, null),
    /** authv4, provision, membership, profileapi (also header ISCRYPT=1). */
    SHA256("TIMESTAMP", "SIGNATURE", "SHA-256"),
    /** activeuser, socialapi DeviceUsePgs. */
    MD5("REQ-TIMESTAMP", "REQ-AUTHKEY", "MD5"),
    /** logincenter. */
    SHA1("Timestamp", "Hash", "SHA-1");

    public final String timeHeader;
    public final String signHeader;
    private final String hash;

    Wire(String timeHeader, String signHeader, String hash) {
        this.timeHeader = timeHeader;
        this.signHeader = signHeader;
        this.hash = hash;
    }

    /** The family of a request, told by the headers it carries. */
    static Wire of(Headers h) {
        for (Wire w : values()) {
            if (w != PLAIN && h.containsKey(w.timeHeader) && h.containsKey(w.signHeader)) return w;
        }
        return PLAIN;
    }

    /** Decrypts and checks a request body; null when it does not decrypt or match its signature. */
    byte[] open(Headers h, byte[] raw) {
        if (this == PLAIN) return raw;
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, h.getFirst(timeHeader))
                    .doFinal(Base64.getDecoder().decode(raw));
            return hex(digest(plain)).equals(h.getFirst(signHeader)) ? plain : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A 200 answer with this body, encrypted and signed now for this family. */
    public StubServer.Reply seal(byte[] plain) {
        StubServer.Reply r = new StubServer.Reply();
        if (this == PLAIN) {
            r.body = plain;
            return r;
        }
        try {
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            r.headers.put(timeHeader, time);
            r.headers.put(signHeader, hex(digest(plain)));
            r.body = Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, time).doFinal(plain));
            r.contentType = "text/plain";
            return r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode, String time) throws Exception {
        byte[] key = hex(digest(time.getBytes(StandardCharsets.UTF_8))).substring(0, 16).getBytes(StandardCharsets.UTF_8);
        // PKCS5 and PKCS7 padding are the same for AES's 16-byte blocks.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    private byte[] digest(byte[] data) throws Exception {
        return MessageDigest.getInstance(hash).digest(data);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /**
     * Sets a response header keeping the case of its name. The SDK reads these headers by exact
     * name ("TIMESTAMP", "REQ-AUTHKEY"), while Headers.set would send "Timestamp", "Req-authkey";
     * so the entry goes into Headers' own map, reached through sun.misc.Unsafe because the JDK
     * does not open that package.
     */
    @SuppressWarnings("unchecked")
    static void putExact(Headers headers, String name, String value) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
            Method get = unsafeClass.getMethod("getObject", Object.class, long.class);
            long mapOffset = (Long) offset.invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) get.invoke(unsafe, headers, mapOffset);
            List<String> values = new ArrayList<>();
            values.add(value);
            map.put(name, values);
        } catch (Exception e) {
            System.err.println("stub server: cannot keep the case of header " + name + ": " + e);
            headers.set(name, value);
        }
    }
}
