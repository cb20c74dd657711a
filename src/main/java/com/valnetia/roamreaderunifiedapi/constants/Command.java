/*
 * The commands a caller can name under Parameter.Command in the map given to
 * TransactionManager.sendCommand. The constants are listed alphabetically, so their ordinals
 * follow no order of use.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * The reader commands; a response map names its command under Parameter.Command.
 */
public enum Command {
    CancelWait,
    ClearAIDsList,
    ClearPublicKeys,
    ConfigureAmountDOLData,
    ConfigureOnlineDOLData,
    ConfigureResponseDOLData,
    ConfigureUserInterfaceOptions,
    DisplayControl,
    DisplayText,
    EMVCompleteTransaction,
    EMVFinalApplicationSelection,
    EMVStartTransaction,
    EMVTransactionData,
    EMVTransactionStop,
    EncryptedDataStatus,
    GenerateBeep,
    KeyPadControl,
    LoadSessionKey,
    RawCommand,
    ReadCapabilities,
    ReadVersion,
    ResetDevice,
    RetrieveKSN,
    RevokePulicKey,
    SubmitAIDsList,
    SubmitPublicKey,
    WaitForMagneticCardSwipe
}
