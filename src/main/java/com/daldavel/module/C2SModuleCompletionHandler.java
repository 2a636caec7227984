/*
 * Single-method callback given the result and error of a finished module call.
 */
package com.daldavel.module;

/**
 * Answer to one module call: the result arguments, and an error that is null or Success when the
 * call worked.
 */
public interface C2SModuleCompletionHandler {
	void onComplete(C2SModuleArgument result, C2SModuleError error);
}
