/*
 * Stand-in for the EasyCam SDK type com.linkwil.easycamsdk.IVPRect (a detection rectangle; only
 * the type is used, as arrays passed along). Not the vendor's file.
 */
package com.linkwil.easycamsdk;

public interface IVPRect {
}
