/*
 * Progress events that a reader reports while a command runs, from card insertion or swipe through
 * application selection and PIN entry. The constants are listed alphabetically, so their ordinals
 * follow no order of events.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Progress of a reader command, handed to DeviceResponseHandler.onProgress.
 */
public enum ProgressMessage {
    ApplicationSelectionCompleted,
    ApplicationSelectionStarted,
    CardHolderPressedCancelKey,
    CardInserted,
    CommandSent,
    ContactlessTransactionRevertedToContact,
    DeviceBusy,
    ErrorReadingContactlessCard,
    FirstPinEntryPrompt,
    ICCErrorSwipeCard,
    LasttPinEntryPrompt,
    MultipleContactlessCardsDetected,
    PinEntryFailed,
    PinEntryInProgress,
    PinEntrySuccessful,
    PleaseInsertCard,
    PleaseRemoveCard,
    RetrytPinEntryPrompt,
    SwipeDetected,
    SwipeErrorReswipeMagStripe,
    Unknown,
    WaitingforCardSwipe
}
