package com.belritra.datacapture.barcode

/**
 * A highlight view's place in the capture list: ACCEPTED is in the list, REJECTED is not.
 */
internal enum class ListState {
    NOT_USING_LIST,
    ACCEPTED,
    REJECTED,
}
