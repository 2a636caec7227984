// Stand-in for Google UMP, shrunk names: ConsentRequestParameters (a_2 = its Builder).
package p.g.a.d;

public class d {
    final p.g.a.d.a_2 debugSettings;

    d(p.g.a.d.a_2 debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class a_2 {
        private p.g.a.d.a_2 debugSettings;

        public a_2() {
        }

        /** setConsentDebugSettings */
        public a_2 b(p.g.a.d.a_2 debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        /** build */
        public d a() {
            return new d(debugSettings);
        }
    }
}
