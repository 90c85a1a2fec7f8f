/*
 * Checks each permission declared in the app's manifest and asks the user for the ones not yet
 * granted, then signals the caller through a shared OnPermission callback. newInstance stores the
 * activity and callback in static fields. prepare adds the fragment to that activity with no view.
 * onActivityCreated runs the check once the fragment is attached, and the callback fires either at
 * once when nothing is missing or from onRequestPermissionsResult after the system dialog returns.
 */
package com.dorrivan.integrate.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 代码大概意思是：获取 AndroidManifest.xml 清单文件上配置的权限，
 * 依据这些权限判断是否已经授权，如果没有授权则申请权限。
 * 权限列表被授权后返回授权结果。
 */
public class PermissionFragment extends Fragment {
    /**
     * requestPermissions is given this code, but onRequestPermissionsResult does not compare it,
     * so any result delivered here triggers the callback.
     */
    private static final int DYB_REQUEST_CODE = 1;
    /**
     * Both fields are static, so the latest newInstance call sets them for every fragment; passing
     * a null callback keeps the previously stored one.
     */
    private static OnPermission mCallback;
    private static Activity mActivity;

    public static PermissionFragment newInstance(Activity activity, OnPermission call) {
        if (call != null) {
            mCallback = call;
        }
        PermissionFragment fragment=new PermissionFragment();
        mActivity = activity;
        return fragment;
    }

    /**
     * Reads the requested permissions of this app's own package through
     * PackageManager.GET_PERMISSIONS; the result is null only when the package lookup fails, and
     * then onActivityCreated neither requests nor calls back.
     */
    private String[] getManifestPermissions() {
        PackageInfo packageInfo;
        String[] permissionList = null;
        try {
            packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app that declares no permissions has no array: that is an empty list.
            List<String> permissions = packageInfo.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(packageInfo.requestedPermissions);
            permissionList = permissions.toArray(new String[permissions.size()]);
        } catch (PackageManager.NameNotFoundException e) {
            //Exception NameNotFoundException
        }
        return permissionList;
    }

    public void prepare() {
        // The fragment is added with an empty tag and no container, so it exists only to receive
        // lifecycle and permission-result calls.
        mActivity.getFragmentManager().beginTransaction().add(this, "").commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] permissionList = getManifestPermissions();
        if (permissionList != null) {
            List<String> requestList = new ArrayList<>();
            for (String permission : permissionList) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(permission);
                }
            }
            //未授予的权限为空，表示都授予了
            if (requestList.size() > 0) {
                //请求权限方法
                String[] permissions = requestList.toArray(new String[requestList.size() - 1]);
                //去请求这些权限
                requestPermissions(permissions, DYB_REQUEST_CODE);
            } else {
                // Nothing to request: the caller waiting for the result goes on now.
                mCallback.onPermissionResult();
            }
        }
    }

    /**
     * Answers a request that was made; when all permissions were already granted,
     * onActivityCreated calls the callback itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The callback carries no result data, so it is called the same way whether the user
        // granted or denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCallback.onPermissionResult();
    }
}
