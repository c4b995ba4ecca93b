package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a command sent to the
 * push service (register, subscribe-topic, ...), its result code (0 for success), the reason
 * when it failed and the command's arguments (for a topic command, the topic first). It is
 * Serializable because the app passes it on in an intent extra.
 */
public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String command;
    private long resultCode;
    private String reason;
    private List<String> commandArguments;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode
                + ", reason=" + reason + ", commandArguments=" + commandArguments + "}";
    }
}
