package com.mirenor.android;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin that SettingsActivity asks for when "prevent uninstall" is checked: while it is
 * active the app cannot be uninstalled.
 */
public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
}
