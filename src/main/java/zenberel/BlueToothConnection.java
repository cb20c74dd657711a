/*
 * getBluetoothList always returns null, open always reports success, and close does nothing.
 */
package zenberel;

import java.util.ArrayList;

public class BlueToothConnection {

    public BlueToothConnection() {
    }

    public ArrayList getBluetoothList() {
        return null;
    }

    public boolean open() {
        return true;
    }

    public void close() {

    }

}
