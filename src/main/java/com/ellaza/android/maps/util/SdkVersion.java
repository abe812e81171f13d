/*
 * Exposes a public static sdkVersion string that starts as null; the static block only parses
 * Build.VERSION.SDK and reads SDK_INT by reflection, storing neither.
 */
package com.ellaza.android.maps.util;

import java.lang.reflect.Field;

public class SdkVersion
{
    public static String sdkVersion = null;
    
    /**
     * Catching both Error and Exception keeps a non-numeric SDK string or a missing SDK_INT field
     * from failing class loading.
     */
    static
    {
        try
        {
            Integer.parseInt(android.os.Build.VERSION.SDK);
            
            android.os.Build.VERSION version = new android.os.Build.VERSION();
            Class<?> versionClass = version.getClass();
            if (versionClass != null)
            {
                Field field = versionClass.getField("SDK_INT");
                if (field != null)
                {
                    field.getInt(version);
                }
            }
        }
        catch (Error error)
        {    
        }
        catch(Exception e) 
        {
        }
    }
}
