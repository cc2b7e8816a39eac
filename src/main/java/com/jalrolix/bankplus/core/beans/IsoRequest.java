package com.jalrolix.bankplus.core.beans;

/**
 * A request queued on a connector; the connector replaces the message with its answer.
 */
public class IsoRequest {

    private IsoObject iso;

    public IsoObject getIso() {
        return iso;
    }

    public void setIso(IsoObject iso) {
        this.iso = iso;
    }
}
