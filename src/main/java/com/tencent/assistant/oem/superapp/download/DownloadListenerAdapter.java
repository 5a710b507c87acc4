/*
 * Supplies empty bodies for the listener callbacks g through m, so DownloadProxy, which extends
 * this class, only has to implement a through f itself.
 */
package com.tencent.assistant.oem.superapp.download;

import com.tencent.halley.downloader.b_2;
import com.tencent.halley.downloader.c_2;

public abstract class DownloadListenerAdapter implements c_2 {
    @Override
    public void g(b_2 task) {

    }

    @Override
    public void h(b_2 task) {

    }

    @Override
    public void i(b_2 task) {

    }

    @Override
    public void j(b_2 task) {

    }

    @Override
    public void k(b_2 task) {

    }

    @Override
    public void l(b_2 task) {

    }

    @Override
    public void m(b_2 task) {

    }
}
