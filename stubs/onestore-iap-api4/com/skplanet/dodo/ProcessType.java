// Stand-in for ONE store IAP API v4 (com.skplanet.dodo): how a command may show the store's screens.
package com.skplanet.dodo;

public enum ProcessType { FOREGROUND_IF_NEEDED, BACKGROUND_ONLY }
