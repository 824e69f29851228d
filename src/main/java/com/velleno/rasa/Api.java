package com.velleno.rasa;

import com.welteren.erp.constants.ErpConstants;

/**
 * Addresses of the cloud account/device server. ERP_ROOT has the form
 * "http://host:NNNN/p6s" (FragmentUser shows the host part as substring(7, length - 9)); it is a
 * setting, not a constant, so a test or a local run can point it at another server.
 */
public class Api {
    public static String ERP_ROOT = ErpConstants.ERP_ROOT;

    /**
     * Where a camera's cloud-upgrade server description (XML) is fetched from; the app passes it
     * on to the camera as "PUT /System/CloudUpgradeServerInfo".
     */
    public static String UPDATE_PATH = "/api/mgr/upgrade/serverInfo";

    public static String getUpdateUrl() {
        return ERP_ROOT + UPDATE_PATH;
    }
}
