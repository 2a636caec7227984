/*
 * Single-method callback that names the call that a result or error answers.
 */
package com.daldavel.module;

/**
 * Receives every result that has no completion handler of its own, tagged with the call it
 * answers; set through C2SModuleSocial.SetCommonResultDelegate.
 */
public interface C2SModuleResultDelegate {
	void C2SModuleResult(C2SModuleApi api, C2SModuleArgument result, C2SModuleError error);
}
