/*
 * Groups string constants in a singleton: one property key and several platform identifier values,
 * all readable as plain fields.
 */
package com.ralrorix.stream

object Hardware {

    val SYSTEM_PLATFORM_TYPE =  "product.platform"
    val SYSTEM_PLATFORM_SC60 =  "sc60"
    val SYSTEM_PLATFORM_SC600_EM =  "sc600-em"
    val SYSTEM_PLATFORM_SC600_NA =  "sc600-na"
    val SYSTEM_PLATFORM_SC660_MAX =  "sc66"
    val SYSTEM_PLATFORM_FIBOCOM =  "fibocom"
    val SYSTEM_PLATFORM_FIBOCOM_NA =  "fibocom-NA"
    val SYSTEM_PLATFORM_SIMCOM =  "simcom"
}
