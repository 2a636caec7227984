// Stand-in for Flutter embedding: the messenger between Dart and the platform, carrying method calls by channel name.
package io.flutter.plugin.common;

/**
 * Carries call objects, unlike Flutter's encoded ByteBuffers.
 */
public interface BinaryMessenger {
    /** Delivers a call to the other side of the named channel; the reply comes to callback (may be null). */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /** Installs (or with null, removes) the platform side's handler of the named channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
