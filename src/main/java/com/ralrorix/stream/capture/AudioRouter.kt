package com.ralrorix.stream.capture

/**
 * Only routeToHdmi1, routeToHdmi2 and routeToMic must be implemented; the other two default to
 * doing nothing.
 */
interface AudioRouter
{

    /**
     * does nothing by default
     */
    fun routeToLine(){

    }

    fun routeToHdmi2()

    fun routeToHdmi1()

    fun routeToMic()
    /**
     * does nothing by default
     */
    fun routeToUsb(enable : Boolean){

    }

}
