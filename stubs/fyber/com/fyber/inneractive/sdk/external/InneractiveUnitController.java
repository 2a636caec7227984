// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): what the unit controllers share.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    public enum AdDisplayError { ERROR_SHOW }

    InneractiveAdSpot spot;
}
