/*
 * Static helpers shared by constraints for checking that an item's metadata value is numeric and
 * for posting an ERROR validation message when it is not.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;

public class ConstraintUtil {
    private ConstraintUtil() {
    }

    /**
     * Null and empty fail first; the integer pattern is a subset of the floating point one and
     * only short-circuits common cases. Accepted e.g. "12", "-3.", ".5", "1e5"; rejected "abc", "
     * 1" with surrounding whitespace, and "1,5".
     */
    static boolean canBeParsedAsNumber(String possibleNum) {
        return possibleNum != null && possibleNum.length() != 0 &&
                (isAnInteger(possibleNum) || isAFloatingPointNumber(possibleNum));
    }

    private static boolean isAnInteger(String possibleNum) {
        return possibleNum.matches("^[+-]?[0-9]+$");
    }

    private static boolean isAFloatingPointNumber(String possibleNum) {
        return possibleNum.matches("^[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][-+]?[0-9]+)?$");
    }

    /**
     * A null value means the item has no entry for the key and yields a "not specified" text; any
     * other value is quoted as the bad value.
     */
    static void logItemError(Item item, String metaDataValue, String key, String msgID, MessageQueue messageQueue) {
        String errMsg;

        if (metaDataValue == null) {
            errMsg = String.format("Item %s has not specified a value for %s.", item.getIdentity(), key);
        } else {
            errMsg = String.format("Item %s has a bad value for %s.  The bad value is \"%s\".",
                    item.getIdentity(), key, metaDataValue);
        }

        ValidationMessage validationMessage = new ValidationMessage(Priority.ERROR, errMsg, msgID);
        messageQueue.addMessage(validationMessage);
    }


}
