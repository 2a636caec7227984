/*
 * Stateless singleton that hands every list of missed Vivo orders given to process straight to
 * VivoStore.INSTANCE.handleMissOrderList.
 */
package com.galvivo.iapv4.vivo;

import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;

import java.util.List;

public final class VivoMissOrderHandler implements MissOrderEventHandler {
    public static final VivoMissOrderHandler INSTANCE = new VivoMissOrderHandler();
    private VivoMissOrderHandler(){}

    @Override
    public void process(List<OrderResultInfo> orders) {
        VivoStore.INSTANCE.handleMissOrderList(orders);
    }
}
