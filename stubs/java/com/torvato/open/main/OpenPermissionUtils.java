/*
 * Stand-in for the maker's utility library (not served by any registry): runtime permissions
 * through the Activity. Granted permissions answer at once; the rest are requested by a headless
 * fragment that hands the system's answer to the callback.
 */
package com.torvato.open.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class OpenPermissionUtils {

    public interface OpenPermissionCallback {
        void onSuccess(List<String> granted);

        void onFail(List<String> denied);
    }

    public interface OpenPermissionSettigsCallback {
        void onSuccess();

        void onFail();
    }

    public static void requestPermission(Context context, OpenPermissionCallback callback, String... permissions) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onSuccess(granted);
        } else if (!(context instanceof Activity)) {
            callback.onFail(missing);
        } else {
            PermissionFragment fragment = new PermissionFragment();
            fragment.permissions = missing.toArray(new String[0]);
            fragment.permissionCallback = callback;
            attach((Activity) context, fragment);
        }
    }

    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static void setPermission(Context context, OpenPermissionSettigsCallback callback) {
        if (!(context instanceof Activity)) {
            callback.onFail();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.settingsCallback = callback;
        attach((Activity) context, fragment);
    }

    private static void attach(Activity activity, Fragment fragment) {
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, "open_permission_" + System.nanoTime()).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_PERMISSIONS = 0x51;
        private static final int REQUEST_SETTINGS = 0x52;
        String[] permissions;
        OpenPermissionCallback permissionCallback;
        OpenPermissionSettigsCallback settingsCallback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissionCallback != null) {
                requestPermissions(permissions, REQUEST_PERMISSIONS);
            } else if (settingsCallback != null) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null));
                try {
                    startActivityForResult(intent, REQUEST_SETTINGS);
                } catch (Exception e) {
                    finish();
                    settingsCallback.onFail();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_PERMISSIONS || permissionCallback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                }
            }
            if (names.length == 0) {
                for (String permission : permissions) {
                    denied.add(permission);
                }
            }
            finish();
            if (denied.isEmpty()) {
                permissionCallback.onSuccess(granted);
            } else {
                permissionCallback.onFail(denied);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_SETTINGS && settingsCallback != null) {
                finish();
                settingsCallback.onSuccess();
            }
        }

        private void finish() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
