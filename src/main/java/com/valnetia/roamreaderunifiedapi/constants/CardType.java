/*
 * How a card was read: contact chip, contactless chip or swipe.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum CardType {
    ContactEMV,
    ContactlessEMV,
    MagneticStripe
}
