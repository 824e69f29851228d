/*
 * Maps the business code carried in a response body to a localized message from the app's string
 * resources. EasyHttp.request calls it for every code other than 200 and toasts the text unless
 * the callback's onFail reports the failure as handled. Any code not listed, and any call without
 * a Context, returns an empty string, which EasyHttp treats as nothing to show.
 */
package com.velleno.rasa.http;

import android.content.Context;

import com.velleno.rasa.R;

public class HttpError {

    public static String getErrorMsg(Context context, int error) {
        // Starts empty, so unmatched codes and a null context both fall through to an empty
        // result.
        String msg = "";
        // A Context is needed to resolve string resources, so without one no lookup is attempted.
        if (context == null) return msg;
        // There is no default branch; the cases listed are the only codes that produce text.
        switch (error) {
            // 2001 to 2025 cover parameters, SMS, phone, email and image verification codes, and
            // password checks.
            case 2001:
                msg = context.getString(R.string.param_error);
                break;
            case 2002:
                msg = context.getString(R.string.error_code_sended);
                break;
            // 2003 and 2013 resolve to the same phone_verification_code_expired string, as 2009
            // and 2015 share pwd_different and 2007 and 2019 share email_fmt_error, so editing one
            // of those strings changes the message for both codes.
            case 2003:
                msg = context.getString(R.string.phone_verification_code_expired);
                break;
            case 2004:
                msg = context.getString(R.string.sms_verification_code_failed);
                break;
            case 2005:
                msg = context.getString(R.string.error_sms_failed);
                break;
            case 2006:
                msg = context.getString(R.string.sms_verification_code_valid);
                break;
            case 2007:
                msg = context.getString(R.string.email_fmt_error);
                break;
            case 2008:
                msg = context.getString(R.string.phone_form_error);
                break;
            case 2009:
                msg = context.getString(R.string.pwd_different);
                break;
            case 2010:
                msg = context.getString(R.string.error_sms_out_of_size);
                break;
            case 2011:
                msg = context.getString(R.string.user_pwd_error);
                break;
            case 2012:
                msg = context.getString(R.string.firmware_no_update);
                break;
            case 2013:
                msg = context.getString(R.string.phone_verification_code_expired);
                break;
            case 2014:
                msg = context.getString(R.string.sms_code_failed);
                break;
            case 2015:
                msg = context.getString(R.string.pwd_different);
                break;
            case 2016:
                msg = context.getString(R.string.share_email_code_error);
                break;
            case 2017:
                msg = context.getString(R.string.send_frequently);
                break;
            case 2018:
                msg = context.getString(R.string.share_code_prompt);
                break;
            case 2019:
                msg = context.getString(R.string.email_fmt_error);
                break;
            case 2020:
                msg = context.getString(R.string.dev_cloud_no_data);
                break;
            case 2021:
                msg = context.getString(R.string.image_verify_code_expired);
                break;
            case 2022:
                msg = context.getString(R.string.image_verification_code_failed);
                break;
            case 2023:
                msg = context.getString(R.string.email_verification_code_failed);
                break;
            case 2024:
                msg = context.getString(R.string.email_verification_code_expired);
                break;
            case 2025:
                msg = context.getString(R.string.email_verification_code_error);
                break;

            // 2101 to 2105 cover missing account info, users that do not exist or are already
            // registered, and guest users.
            case 2101:
                msg = context.getString(R.string.no_account_info);
                break;
            case 2102:
                msg = context.getString(R.string.easy_vms_user_not_exist);
                break;
            case 2103:
                msg = context.getString(R.string.error_user_registered);
                break;
            case 2104:
                msg = context.getString(R.string.the_guest_user_does_not_exist);
                break;
            case 2105:
                msg = context.getString(R.string.share_visitor);
                break;

            // 2201 to 2215 cover whether a device exists or is already added, ownership, transfer
            // and sharing limits, and device values.
            case 2201:
                msg = context.getString(R.string.tips_no_device);
                break;
            case 2202:
                msg = context.getString(R.string.tips_have_add_device);
                break;
            case 2203:
                msg = context.getString(R.string.share_device_not_master);
                break;
            case 2204:
                msg = context.getString(R.string.enabel_transfer_to_oneself);
                break;
            case 2205:
                msg = context.getString(R.string.only_transfer_once);
                break;
            case 2206:
                msg = context.getString(R.string.transfer_timeout_error);
                break;
            case 2207:
                msg = context.getString(R.string.sharing_own_error);
                break;
            case 2208:
                msg = context.getString(R.string.share_support_16);
                break;
            case 2209:
                msg = context.getString(R.string.device_match_server_error);
                break;
            case 2210:
                msg = context.getString(R.string.sharing_timeout_error);
                break;
            case 2211:
                msg = context.getString(R.string.not_device_info_error);
                break;
            case 2212:
                msg = context.getString(R.string.guest_device_error);
                break;
            case 2213:
                msg = context.getString(R.string.qrcode_connect_tip8);
                break;
            case 2214:
                msg = context.getString(R.string.device_value_exist_error);
                break;
            case 2215:
                msg = context.getString(R.string.device_value_not_exist_error);
                break;

            // 2301 to 2313 cover communication, decryption, checks, maintenance, failed calls,
            // face settings, app download and share permission.
            case 2301:
                msg = context.getString(R.string.qrcode_connect_tip3);
                break;
            case 2302:
                msg = context.getString(R.string.setting_communication_error);
                break;
            case 2303:
                msg = context.getString(R.string.decryption_error);
                break;
            case 2304:
                msg = context.getString(R.string.another_used_error);
                break;
            case 2305:
                msg = context.getString(R.string.check_error);
                break;
            case 2306:
                msg = context.getString(R.string.systemMaintenance);
                break;
            case 2307:
                msg = context.getString(R.string.call_failed_error);
                break;
            // 2308 to 2310 give three distinct messages for an empty, a timed-out and a failed
            // token.
            case 2308:
                msg = context.getString(R.string.token_null_error);
                break;
            case 2309:
                msg = context.getString(R.string.token_timeout_error);
                break;
            case 2310:
                msg = context.getString(R.string.token_failed_error);
                break;
            case 2311:
                msg = context.getString(R.string.face_set_error_3);
                break;
            case 2312:
                msg = context.getString(R.string.download_app);
                break;
            case 2313:
                msg = context.getString(R.string.share_permission_fail);
                break;

            case 3002:// 验证码不匹配
                msg = context.getString(R.string.verify_code_not_matched);
                break;
        }

        // Returned as is; EasyHttp tests it with TextUtils.isEmpty to decide whether to toast.
        return msg;
    }
}
