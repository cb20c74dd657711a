package wrapper;

/**
 * List Of Supported Dongles
 * <p>
 * RI - RI<br>
 * QPOS - QPOS
 * 
 * 
 */
public enum Dongle {
    QPOS,
    RI,
    /**
     * onDisconnected sets NONE to mark that no dongle is selected.
     */
    NONE,
    JP
}
