/*
 * Stand-in for the Alimama (Taobao) ad SDK (a third-party ad network, not to be had here): the data source of an
 * exchange (app-wall) slot; it never has an item.
 */
package com.taobao.newxp.controller;

public class ExchangeDataService {

    public ExchangeDataService(String slotId) {
    }
}
