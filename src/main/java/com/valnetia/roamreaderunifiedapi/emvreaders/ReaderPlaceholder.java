/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

class ReaderPlaceholder {
}
