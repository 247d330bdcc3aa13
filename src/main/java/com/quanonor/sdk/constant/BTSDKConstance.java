/*
 * Holds the SDK's shared constants: the API path that is appended to a base node address to form
 * the HTTP root, version identifiers, request and result codes for activity results, and string
 * keys. BTSDKChannelModel reads str2 as a stored-preference key.
 */
package com.quanonor.sdk.constant;

public class BTSDKConstance {

    public final static String API = "/index.php/Sdkgoogle/";
    public final static String VERSION_NAME = "2.6.0"
            ;
    public final static int VERSION_CODE = 13
            ;
    public final static int LOGIN_XH_REQUEST_CODE = 2451 ;
    public final static int LOGIN_XH_RESULT_CODE = 2450 ;
    public final static int REGISTER_REQUEST_CODE = 2452 ;
    public final static int REGISTER_RESULT_CODE = 2449 ;
    public final static int RC_SIGN_IN = 2453 ;
    public final static int PAY_RESULT_CODE = 2454 ;
    public final static int PAY_REQUEST_CODE = 2455 ;
    public final static int LOGIN_RESULT_CODE = 2456 ;
    public final static int LOGIN_REQUEST_CODE = 2457 ;

    /**
     * Base node addresses; HTTP_URL is built from the first entry.
     */
    public final static String URLS [] = {
            "https://sdk-node1.example",
            "https://sdk-node2.example",
            "https://sdk-node3.example",
            "https://sdk-node4.example",
            "https://sdk-node5.example",

    };
    public static  String HTTP_URL = URLS[0] + API;

    public static String str1 = "bt_game_sdk_string1";
    public static String str2 = "bt_game_sdk_string2";
    public static String str3 = "bt_game_sdk_string3";
    public static String str4 = "bt_game_sdk_string4";
    public static String str5 = "bt_game_sdk_string5";

}
