// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): reports the activity's real permission
// state and asks the system for missing permissions through a small headless support fragment.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One item: true when every permission is granted (asking for the missing ones first). Subscribe on the main thread. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** One Permission per name: granted ones at once, then the answers for those that had to be asked. Subscribe on the main thread. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Permission> known = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    known.add(new Permission(permission, true, false));
                } else if (Build.VERSION.SDK_INT < 23) {
                    known.add(new Permission(permission, false, false));
                } else {
                    ask.add(permission);
                }
            }
            Observable<Permission> now = Observable.fromIterable(known);
            if (ask.isEmpty()) {
                return now;
            }
            final String[] names = ask.toArray(new String[0]);
            return now.concatWith(Observable.<Permission>create(emitter -> fragment().ask(names, emitter)));
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Headless fragment that owns the system permission requests and hands back their answers. */
    public static class PermissionsFragment extends Fragment {
        private final SparseArray<ObservableEmitter<Permission>> pending = new SparseArray<>();
        private final SparseArray<String[]> asked = new SparseArray<>();
        private int nextCode = 1;

        public PermissionsFragment() {
            setRetainInstance(true);
        }

        void ask(String[] names, ObservableEmitter<Permission> emitter) {
            int code = nextCode;
            nextCode = nextCode % 250 + 1; // support fragments allow request codes below 256
            pending.put(code, emitter);
            asked.put(code, names);
            requestPermissions(names, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Permission> emitter = pending.get(requestCode);
            String[] names = asked.get(requestCode);
            pending.remove(requestCode);
            asked.remove(requestCode);
            if (emitter == null) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                // An interrupted request returns no results: every name counts as denied.
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && getActivity() != null
                        && shouldShowRequestPermissionRationale(names[i]);
                emitter.onNext(new Permission(names[i], granted, rationale));
            }
            emitter.onComplete();
        }
    }
}
