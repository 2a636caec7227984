/*
 * Carries a result code and message for module calls; the no-argument form means success with an
 * empty message, and setError can overwrite both fields later.
 */
package com.daldavel.module;

public class C2SModuleError {
    /**
     * Each code maps to a fixed integer, for example InvalidJsonFormat is -4000; Success alone is
     * 0 and every other code is negative.
     */
    public enum Code {
        Success(0),
        Fail(-1),
        InvalidArg(-2),
        FailOperation(-3),
        CancelOperation(-4),
        FailInitialization(-5),
        NotSupported(-6),

        OperationPending(-29),    /* operation in pending */
        PermissionDenied(-99),

        NeedLogin(-200),
        NeedGeustLogin(-202),

        NeedRestore(-300),
        NetworkError(-301),
        ServerResponseFail(-302),
        PurchaseStateUnavilable(-303),
        PurchaseTransactionError(-304),
        NeedInitialize(-305),
        RestoreNotOwnedItem(-306),
        NotOwned(-307),

        InvalidJsonFormat(-4000),
        FailConvertToJsonFormat(-4001),
        FailCanMakePayments(-5000),

        Broken(-8001),
        MemoryExceed(-8002),
        Unknown(-1444445);

        private int value;

        Code(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    private Code _code;
    private String _message;

    public C2SModuleError() {
        setError("", Code.Success);
    }

    public C2SModuleError(String message, Code code) {
        setError(message, code);
    }

    public Code getCode() {
        return _code;
    }

    /**
     * Returns the enum's integer, so InvalidArg gives -2.
     */
    public int getCodeToInteger() {
        return _code.getValue();
    }

    public String getMessage() {
        return _message;
    }

    public void setError(String message, Code code) {
        _message = message;
        _code = code;
    }

    /**
     * Joins the message and the enum name, for example "bad arg : InvalidArg".
     */
    @Override
    public String toString() {
        return _message + " : " + _code;
    }
}
