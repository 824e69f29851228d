/*
 * Build-wide constants: a release date code and a release flag.
 */
package com.velleno.rasa;

public class ReleaseConst {
    public  static  final String RELEASE_DATE = "200714";

    public static final boolean IS_RELEASE = true;

}
