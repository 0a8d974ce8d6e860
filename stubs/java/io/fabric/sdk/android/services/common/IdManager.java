package io.fabric.sdk.android.services.common;

/**
 * Stand-in for the crash reporter's device id types (its library can't be had here): each type
 * carries the number it is written under.
 */
public class IdManager {

    public enum DeviceIdentifierType {
        /**
         * Fabric's enum lists more id types than this one.
         */
        ANDROID_ID(1);

        public final int protobufIndex;

        DeviceIdentifierType(int protobufIndex) {
            this.protobufIndex = protobufIndex;
        }
    }
}
