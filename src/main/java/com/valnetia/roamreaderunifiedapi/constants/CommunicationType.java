/*
 * How the phone reaches a reader: audio jack or Bluetooth.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum CommunicationType {
    AudioJack,
    Bluetooth
}
