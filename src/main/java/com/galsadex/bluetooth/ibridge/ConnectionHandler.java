package com.galsadex.bluetooth.ibridge;

import android.os.Handler;

/**
 * Receives the connection events: what 1 connected, 2 disconnected, with the device as obj.
 */
class ConnectionHandler extends Handler {
}
