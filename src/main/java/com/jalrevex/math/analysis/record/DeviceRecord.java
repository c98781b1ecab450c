/*
 * Writes the device's identifier, model and Android release, and the app's version name and
 * channel, into the report's "device" section; a second call overwrites each value.
 */
package com.jalrevex.math.analysis.record;

import android.os.Build;

import com.jalrevex.math.JalrevexApplication;

/**
 * The device and the app's build the report comes from.
 */
public class DeviceRecord extends RecordSink {

    public DeviceRecord(RecordSink inner) {
        super("device", inner);
    }

    public void setDevice(JalrevexApplication app) {
        set("device_id", app.getDeviceIdentifier());
        set("model", Build.MODEL);
        set("os", Build.VERSION.RELEASE);
        set("version", app.getVersionName());
        set("channel", app.getChannel());
    }
}
