// Stand-in for Google UMP, shrunk names: FormError (a() = code, b() = message).
package p.g.a.d;

public class e {
    private final int code;
    private final String message;

    public e(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
