package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK's MiPushMessage, a message delivered by the push service
 * (notification or pass-through). The app only hands it on and logs it, so it carries nothing
 * more here.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
}
