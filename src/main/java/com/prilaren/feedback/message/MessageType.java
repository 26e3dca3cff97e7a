package com.prilaren.feedback.message;

/**
 * Kind of a feedback chat entry. typeValue is the int that Message stores and that the server
 * sends as "type".
 */
public enum MessageType {
    TEXT(0),
    IMAGE(1),
    TIP(2),
    OPTION(3),
    ASK(4);

    public final int typeValue;

    MessageType(int typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * An unknown value reads as TEXT, so a record from a newer server still shows its content.
     */
    public static MessageType typeForInt(int typeValue) {
        for (MessageType type : values()) {
            if (type.typeValue == typeValue) {
                return type;
            }
        }
        return TEXT;
    }

    /**
     * A null type counts as TEXT.
     */
    public static int typeValueByType(MessageType type) {
        return type == null ? TEXT.typeValue : type.typeValue;
    }
}
