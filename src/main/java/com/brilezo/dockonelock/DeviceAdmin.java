/*
 * Empty device-admin receiver; activation checks and removal refer to its component.
 */
package com.brilezo.dockonelock;

import android.app.admin.DeviceAdminReceiver;

public class DeviceAdmin extends DeviceAdminReceiver {
}
