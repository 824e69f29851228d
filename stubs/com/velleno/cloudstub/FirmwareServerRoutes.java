/*
 * STAND-IN (part of the cloud server stand-in, see CloudStub): the firmware (cloud-upgrade)
 * server's description that the app fetches from Api.getUpdateUrl() and hands on unchanged to the
 * camera as "PUT /System/CloudUpgradeServerInfo" (UpdateActivity, DeviceEditActivity).
 *   GET /api/mgr/upgrade/serverInfo -> SERVER_INFO (XML; tests may replace it).
 * It is not the real firmware server: the address in SERVER_INFO points nowhere, and the firmware
 * list itself is the camera stand-in's (PPCS_APIs.putConfig(did, "/System/CloudUpgradeFirmwareList", ...)).
 */
package com.velleno.cloudstub;

import com.velleno.rasa.Api;

public final class FirmwareServerRoutes {

    /** What the firmware server answers; the camera gets it as the body of its PUT. */
    public static String SERVER_INFO = "<CloudUpgradeServerInfo Version=\"1.0\">"
            + "<ServerAddress>upgrade.example</ServerAddress><ServerPort>80</ServerPort>"
            + "</CloudUpgradeServerInfo>";

    private FirmwareServerRoutes() {
    }

    public static void install(CloudStub stub) {
        stub.route("GET", Api.UPDATE_PATH, req -> SERVER_INFO);
    }
}
