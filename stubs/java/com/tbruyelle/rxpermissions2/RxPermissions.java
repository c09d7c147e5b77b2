// Stand-in for RxPermissions2 (not served by a reachable registry): asks Android for the
// permissions through a headless fragment and emits one combined Permission: granted when all are,
// shouldShowRequestPermissionRationale when any refused one says so.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The permissions are asked for as soon as this is called, while RxPermissions waits until the
     * returned Observable is subscribed; the PublishSubject keeps nothing for late subscribers, so
     * a result that arrives before the subscription is lost.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        boolean all = true;
        for (String p : permissions) {
            all &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        String name = TextUtils.join(", ", permissions);
        if (all) return Observable.just(new Permission(name, true, false));
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(name, permissions);
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private final PublishSubject<Permission> subject = PublishSubject.create();
        private String name;

        Observable<Permission> request(String name, String[] permissions) {
            this.name = name;
            requestPermissions(permissions, REQUEST_CODE);
            return subject.take(1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            boolean granted = permissions.length > 0, rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                }
            }
            subject.onNext(new Permission(name, granted, rationale));
        }
    }
}
