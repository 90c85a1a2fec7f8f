/*
 * Checks which requested permissions the app does not yet hold and reports the result to a
 * PermissionCallback. When all are held, request answers at once. Otherwise it adds a
 * ResultFragment that carries only the missing ones. Once the fragment is added it asks the
 * system, splits the answer into granted and denied, calls the callback and removes itself.
 */
package com.dorrivan.gamecenter.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请
 * <p>PermissionRequest.with(activity).permission(...).request(callback). Permissions already granted
 * are reported at once; the others are requested through a fragment without a view added to the
 * activity, which receives the result and removes itself.</p>
 */
public class PermissionRequest {
    /**
     * onRequestPermissionsResult does not check this code, since the fragment makes only this one
     * request.
     */
    private static final int REQUEST_CODE = 0x59;

    private final Activity activity;
    /**
     * Duplicates are kept as added, so a permission added twice is checked and requested twice.
     */
    private final ArrayList<String> permissions = new ArrayList<>();

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public PermissionRequest addPermission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Only the all-held case reports the full list. When some are missing, onGranted later lists
     * just the missing ones the user grants, not those held before.
     */
    public void request(PermissionCallback callback) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        // An empty permission list also leaves denied empty, so onGranted gets an empty list with
        // isAll true.
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.permissions = denied;
        fragment.callback = callback;
        // The commit goes through even after the activity saved its state. Fragment transactions
        // run later, so the callback comes after request has returned.
        activity.getFragmentManager().beginTransaction().add(fragment, "dybPermission").commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same check as isGranted under another name.
     */
    public static boolean hasPermission(Context context, String permission) {
        return isGranted(context, permission);
    }

    /**
     * 打开应用设置页
     */
    public static void openAppSettings(Context context) {
        // Opens this app's page in system settings, where a permission denied with "don't ask
        // again" can still be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Asks for the permissions once it is attached and hands the result to the callback.
     */
    public static class ResultFragment extends Fragment {
        private ArrayList<String> permissions;
        private PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment rebuilt by the system from saved state has null fields, so it asks for
            // nothing.
            if (permissions != null) {
                requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            // permissions and grantResults are parallel arrays. An empty result, such as a
            // cancelled request, calls neither callback but still removes the fragment.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // After a denial, a false rationale flag means the system will not ask again.
                    // One such permission sets never for the whole batch.
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // A partial grant calls both callbacks: onGranted first with isAll false, then
            // onDenied.
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
