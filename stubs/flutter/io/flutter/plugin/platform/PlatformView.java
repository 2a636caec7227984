// Stand-in for Flutter embedding: a native view embedded in the Flutter view tree.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
