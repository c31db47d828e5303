// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the activity's real permission state; missing
// permissions are asked of the system through a headless support fragment. Subscribe on the main thread.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** True when every permission is granted (after asking for the missing ones). */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** One Permission per name: the granted ones at once, then the answers for the asked ones. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Permission> granted = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(new Permission(p, true, false));
                } else {
                    ask.add(p);
                }
            }
            return ask.isEmpty() ? Observable.fromIterable(granted) : Observable.fromIterable(granted).concatWith(
                    Observable.create(emitter -> {
                        Asker asker = new Asker();
                        asker.names = ask.toArray(new String[0]);
                        asker.emitter = emitter;
                        activity.getSupportFragmentManager().beginTransaction().add(asker, null).commitNowAllowingStateLoss();
                        asker.requestPermissions(asker.names, 1);
                    }));
        });
    }

    /** Asks once (kept across recreation), emits the answers and leaves. */
    public static class Asker extends Fragment {
        String[] names;
        ObservableEmitter<Permission> emitter;

        public Asker() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < names.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(names[i], granted, !granted && shouldShowRequestPermissionRationale(names[i])));
            }
            emitter.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
