// Stand-in for Google UMP (User Messaging Platform), shrunk names: ConsentDebugSettings (a_3 = its Builder).
package p.g.a.d;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    /** debug geography: 0 disabled, 1 EEA, 2 not EEA */
    final int geography;
    final List<String> testDeviceIds;

    a_2(int geography, List<String> testDeviceIds) {
        this.geography = geography;
        this.testDeviceIds = testDeviceIds;
    }

    public static class a_3 {
        private int geography = 0;
        private final List<String> testDeviceIds = new ArrayList<>();

        public a_3(Context context) {
        }

        /** addTestDeviceHashedId */
        public a_3 a(String testDeviceId) {
            testDeviceIds.add(testDeviceId);
            return this;
        }

        /** setDebugGeography */
        public a_3 c(int geography) {
            this.geography = geography;
            return this;
        }

        /** build */
        public a_2 b() {
            return new a_2(geography, testDeviceIds);
        }
    }
}
