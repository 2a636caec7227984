// Stand-in for Flutter embedding: the codec of platform-view creation arguments.
package io.flutter.plugin.common;

/**
 * Has no encodeMessage or decodeMessage, unlike Flutter's codec.
 */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
