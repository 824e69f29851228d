/*
 * STAND-IN (part of the cloud server stand-in, see CloudStub): the routes the add-camera screens
 * call beyond CloudStub's own (userDevice/addDevice is CloudStub's).
 *   GET /api/mgr/new/queryHost?did=  -> code "0"; data = the owner's record
 *       {id, sn, account, did, secrect, shareRemain, createTime, updateTime} when an account owns
 *       the device, else data "" (no owner); code "1" when did is missing.
 */
package com.velleno.cloudstub;

import com.google.gson.JsonObject;

public final class DeviceHostRoutes {

    private DeviceHostRoutes() {
    }

    public static void install(CloudStub stub) {
        stub.route("*", "/api/mgr/new/queryHost", req -> {
            String did = req.param("did");
            if (did == null || did.isEmpty()) {
                return CloudStub.fail("1", "Parameter missing");
            }
            CloudStub.Account owner = stub.ownerOf(did);
            if (owner == null) {
                return CloudStub.ok("");
            }
            CloudStub.Device device = owner.findDevice(did);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(device.id));
            o.addProperty("sn", did);
            o.addProperty("account", owner.account);
            o.addProperty("did", did);
            o.addProperty("secrect", "");
            o.addProperty("shareRemain", "0");
            o.addProperty("createTime", "");
            o.addProperty("updateTime", "");
            return CloudStub.ok(o);
        });
    }
}
