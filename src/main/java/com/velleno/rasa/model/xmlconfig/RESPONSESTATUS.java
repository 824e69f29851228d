/*
 * Holds a request URL and a status code, both as empty strings by default.
 */
package com.velleno.rasa.model.xmlconfig;

public class RESPONSESTATUS {

    public String requestURL = "";              //(string)请求的URL
    public String statusCode = "";              //(string)State Code
}
