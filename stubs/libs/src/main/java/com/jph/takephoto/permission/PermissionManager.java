// Stand-in for the TakePhoto library (com.jph.takephoto): checks the runtime permissions a
// TakePhoto call needs against the app's real permission state and asks the system for missing ones.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {
    /** Request code of the permission request made by checkPermission. */
    public static final int REQUEST_CODE_PERMISSION = 2000;

    public enum TPermissionType {
        /** Everything the call needs is granted: it may run. */
        GRANTED,
        /** The user refused a needed permission. */
        DENIED,
        /** The system was asked; the call waits for onRequestPermissionsResult. */
        WAIT,
        /** The call needs no permission, or the result was not for TakePhoto. */
        NOT_NEED
    }

    /**
     * Decides from the method name what the call needs (capture: CAMERA when the app declares it,
     * plus storage before Android 10; album: storage before Android 10), and asks for what is missing.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        Activity activity = contextWrap.getActivity();
        String name = method.getName();
        List<String> needed = new ArrayList<>();
        boolean legacyStorage = Build.VERSION.SDK_INT < 29;
        if (name.startsWith("onPickFromCapture")) {
            if (declares(activity, Manifest.permission.CAMERA)) {
                needed.add(Manifest.permission.CAMERA);
            }
            if (legacyStorage) {
                needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (name.startsWith("onPickFromGallery")) {
            if (legacyStorage) {
                needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (needed.isEmpty()) {
            return TPermissionType.NOT_NEED;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        String[] ask = missing.toArray(new String[0]);
        if (contextWrap.getFragment() != null) {
            contextWrap.getFragment().requestPermissions(ask, REQUEST_CODE_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, ask, REQUEST_CODE_PERMISSION);
        }
        return TPermissionType.WAIT;
    }

    /** GRANTED when every asked permission was granted, DENIED otherwise, NOT_NEED for other request codes. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * GRANTED: runs the waiting call (if any) on the real TakePhoto object. DENIED: tells the
     * listener through takeFail. Anything else is ignored. {@code activity} is not needed here.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED) {
            if (invokeParam == null) {
                return;
            }
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                if (listener != null) {
                    listener.takeFail(null, "操作失败: " + cause);
                }
            }
        } else if (type == TPermissionType.DENIED) {
            if (listener != null) {
                listener.takeFail(null, "没有相机或存储权限，请在设置中开启");
            }
        }
    }

    private static boolean declares(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
