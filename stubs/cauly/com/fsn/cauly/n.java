// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the native (custom) ad listener (a: loaded, b: failed).
package com.fsn.cauly;

public interface n {
    void a();

    void b(int errorCode, String errorMsg);
}
