package com.welteren.gcd10000.core.device;

/**
 * Named only by an unused field of P2PNewDev (no member of it is used anywhere), so it has no
 * members of its own.
 */
public class DeviceChannel {
}
