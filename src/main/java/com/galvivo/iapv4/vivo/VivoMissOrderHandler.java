package com.galvivo.iapv4.vivo;

import com.vivo.unionsdk.open.MissOrderEventHandler;

/**
 * Stateless handler for Vivo missed-order events, shared as one instance.
 */
public final class VivoMissOrderHandler implements MissOrderEventHandler {
    public static final VivoMissOrderHandler INSTANCE = new VivoMissOrderHandler();
    private VivoMissOrderHandler(){}
}
