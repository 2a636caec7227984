/*
 * The one path from native code back to the engine, carrying one JSON string per call.
 */
package com.galvivo.plugin;

/**
 * Implemented by the engine: the plugin classes hand each asynchronous answer to it, addressed to
 * the engine object named in the request.
 */
public interface ICallEngine {
    void callEngine(String target, String json);
}
