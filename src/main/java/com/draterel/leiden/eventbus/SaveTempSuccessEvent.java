/*
 * Empty event class with no fields or methods, defined only by its type.
 */
package com.draterel.leiden.eventbus;

public class SaveTempSuccessEvent {
}
