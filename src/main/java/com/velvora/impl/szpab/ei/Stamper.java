/*
 * Five static entry points that take a request map. Each one returns null, so callers must handle
 * a null result.
 */
package com.velvora.impl.szpab.ei;

import java.util.Map;

public class Stamper {

    public static Map queryPrinterList( Map psRequest){
        return null;
    }

    public static Map queryStampList( Map psRequest){
        return null;
    }

    public static Map getSealRequestMap( Map psRequest){
        return null;
    }

    public static Map sealRequest( Map psRequest){
        return null;
    }

    public static Map  getSealRequestState( Map psRequest){
        return null;
    }
}
