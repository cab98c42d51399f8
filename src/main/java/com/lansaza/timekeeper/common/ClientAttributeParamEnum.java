/*
 * Names client attributes: app build details first, then device and locale details.
 */
package com.lansaza.timekeeper.common;

public enum ClientAttributeParamEnum {

    platform,
    packageName,
    version,
    versionCode,
    flavor,
    buildType,

    brand,
    model,
    osVersion,
    androidApi,
    serial,
    lang,
    country,
    screen
}
