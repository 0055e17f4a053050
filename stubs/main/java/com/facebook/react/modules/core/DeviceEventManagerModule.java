// Stand-in for React Native's DeviceEventManagerModule (React Native's runtime cannot load on a
// JVM). Only its RCTDeviceEventEmitter is named by the code: ReactContext.getJSModule hands out one
// that records each event, and whoever plays the JavaScript reads them with
// ReactContext.getEmittedEvents().
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /** The JavaScript side's device event emitter. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    /** One event emitted through RCTDeviceEventEmitter: its name and the data it carried. */
    public static final class EmittedEvent {
        private final String name;
        private final Object data;

        public EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        /** As emitted: a String, a WritableMap or null. */
        public Object getData() {
            return data;
        }

        @Override
        public String toString() {
            return name + ": " + data;
        }
    }
}
