package com.obrilor.video.net;

/**
 * 网络变化观察者, registered with FSNetMonitor.
 */
public abstract class FSNetObserver {

    /**
     * The network state after a change.
     */
    public static class NetAction {
        private final boolean available;
        private final boolean wifi;

        public NetAction(boolean available, boolean wifi) {
            this.available = available;
            this.wifi = wifi;
        }

        /**
         * Some network can be used.
         */
        public boolean isAvailable() {
            return available;
        }

        /**
         * The network in use is Wi-Fi (false for mobile data and for no network).
         */
        public boolean isWifi() {
            return wifi;
        }

        @Override
        public String toString() {
            return "NetAction{available=" + available + ", wifi=" + wifi + "}";
        }
    }

    /**
     * Called on the main thread after each network change.
     */
    public abstract void notify(NetAction action);
}
