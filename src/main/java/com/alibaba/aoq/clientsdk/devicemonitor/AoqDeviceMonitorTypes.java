/*
 * Holds the value types that device monitoring passes to its Delegate. Each enum carries an
 * explicit int code exposed by getValue, and the two holder classes wrap those enums as network
 * status and app run state.
 */
package com.alibaba.aoq.clientsdk.devicemonitor;

public class AoqDeviceMonitorTypes {
    /**
     * getValue returns the declared code, which here matches declaration order; for example
     * AoqNetReachabilityDisconnected gives 2.
     */
    public enum AoqNetReachability {
        AoqNetReachabilityUnknown(0),
        AoqNetReachabilityConnected(1),
        AoqNetReachabilityDisconnected(2);
        private final int value;

        AoqNetReachability(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Numbered on its own scale: Wi-Fi is 5 here but 1 in AoqEngineUtil.NETWORK_WIFI, so the two
     * sets of codes cannot be mixed.
     */
    public enum AoqNetType {
        AoqNetTypeUnknown(0),
        AoqNetType2G(1),
        AoqNetType3G(2),
        AoqNetType4G(3),
        AoqNetType5G(4),
        AoqNetTypeWiFi(5);
        private final int value;

        AoqNetType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum AoqAppRunState {
        AoqAppRunStateUnknown(0),
        AoqAppRunStateForeground(1),
        AoqAppRunStateBackground(2);
        private final int value;

        AoqAppRunState(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Public mutable fields with no null checks; the constructor stores whatever it is given.
     */
    public static class NetStatusInfo {
        public AoqNetReachability reachability;
        public AoqNetType netType;
        public NetStatusInfo(AoqNetReachability reachability, AoqNetType netType) {
            this.reachability = reachability;
            this.netType = netType;
        }
    }

    public static class AppStateInfo {
        public AoqAppRunState runState;
        public AppStateInfo(AoqAppRunState runState) {
            this.runState = runState;
        }
    }
}
