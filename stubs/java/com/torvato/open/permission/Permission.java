/*
 * Stand-in for the maker's utility library (not served by any registry): readable names of the
 * permissions the SDK asks for.
 */
package com.torvato.open.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                name = "读取手机状态";
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                name = "读写手机存储";
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                name = "访问位置信息";
            } else {
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
