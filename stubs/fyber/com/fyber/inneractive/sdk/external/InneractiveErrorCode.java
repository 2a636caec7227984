// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): request errors.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode { NO_FILL, ERROR_CONFIG }
