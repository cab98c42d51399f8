/*
 * Shows a looping animated guide to a system settings screen, with a button that opens this app's
 * details page in system settings. onCreateView inflates the layout and captures four image views.
 * onViewCreated then loads guide images for the running Android version into them with Glide. It
 * also builds one sequential AnimatorSet from timed segments that toggle visibility and slide the
 * images. The set is kept in settingAnimator, and settingAnimatorLooper restarts it each time it
 * ends until onDestroyView detaches the listener and cancels it.
 */
package com.lansaza.timekeeper.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.R;

import common.app.core.util.DeviceUtils;

import java.util.List;

/**
 * 唤醒诊断页：展示自启动设置的动画引导
 */
@Keep
public class DiagnoseWakeupFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "diagnoseWakeup";

    /**
     * Assigned in onCreateView; every animator segment targets these views, so they must be set
     * before setupGuideAnimationAndroid runs. The fourth gets an image only on API 28 and later,
     * but segment 1 still sets it to GONE on older versions.
     */
    private ImageView diagnoseWakeupImg1;
    private ImageView diagnoseWakeupImg2;
    private ImageView diagnoseWakeupImg3;
    private ImageView diagnoseWakeupImg4;

    public DiagnoseWakeupFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // getContext() is null when the fragment is not attached; then no images load and no
        // animation starts.
        if (context != null) {
            try {

                // Runs here rather than in onCreateView so the image fields are already assigned.
                // An exception from Glide or the animator setup is caught below, shown as a toast
                // and logged, and the page stays without a running guide.
                setupGuideAnimationAndroid(context);

            } catch (Exception e) {
                AppUtils.showToast(context, "diagnoseWakeup view creating error:" + e);
                Log.e(TAG, "view creating error:", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnose_wakeup, container, false);
        final View diagnoseAutoStartBtn = rootView.findViewById(R.id.diagnoseAutoStartBtn);
        diagnoseAutoStartBtn.setOnClickListener(this);

        diagnoseWakeupImg1 = rootView.findViewById(R.id.diagnoseWakeupAndroid1);
        diagnoseWakeupImg2 = rootView.findViewById(R.id.diagnoseWakeupAndroid2);
        diagnoseWakeupImg3 = rootView.findViewById(R.id.diagnoseWakeupAndroid3);
        diagnoseWakeupImg4 = rootView.findViewById(R.id.diagnoseWakeupAndroid4);
        return rootView;
    }

    /**
     * The running guide sequence; it is null before setup and after onDestroyView, and the looper
     * checks it before restarting.
     */
    private AnimatorSet settingAnimator = null;

    private void setupGuideAnimationAndroid(final Context context) {
        int androidVersion = Build.VERSION.SDK_INT;
        // API 27 (O_MR1) and below load three PNG steps from the app's assets; later versions load
        // four JPG steps.
        if (androidVersion <= Build.VERSION_CODES.O_MR1) {
            Glide.with(context)
                    .load("file:///android_asset/docs/diagnose_wakeup_setting_android7_1.png")
                    .into(diagnoseWakeupImg1);
            Glide.with(context)
                    .load("file:///android_asset/docs/diagnose_wakeup_setting_android7_2.png")
                    .into(diagnoseWakeupImg2);
            Glide.with(context)
                    .load("file:///android_asset/docs/diagnose_wakeup_setting_android7_3.png")
                    .into(diagnoseWakeupImg3);
        } else {
            Glide.with(context)
                    .load("file:///android_asset/docs/diagnose_wakeup_setting_android9_1.jpg")
                    .into(diagnoseWakeupImg1);
            Glide.with(context)
                    .load("file:///android_asset/docs/diagnose_wakeup_setting_android9_2.jpg")
                    .into(diagnoseWakeupImg2);
            Glide.with(context)
                    .load("file:///android_asset/docs/diagnose_wakeup_setting_android9_3.jpg")
                    .into(diagnoseWakeupImg3);
            Glide.with(context)
                    .load("file:///android_asset/docs/diagnose_wakeup_setting_android9_4.jpg")
                    .into(diagnoseWakeupImg4);
        }
        // Slide distance for segment 2, from 200 dp passed through DeviceUtils.dpToPx. If that
        // gives 400, image 1 moves from 0 to -400 while image 2 comes in from 400 to 0.
        float btnWidth = DeviceUtils.dpToPx(context, 200);

        // Segment 1, 4000 ms, shows image 1 and hides the other three. Each animator has equal
        // start and end values, so it only holds a visibility; this also resets the views each
        // time the loop restarts.
        AnimatorSet segment1 = new AnimatorSet();
        segment1.playTogether(
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg1, "visibility", View.VISIBLE, View.VISIBLE)
                        .setDuration(4000),
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg2, "visibility", View.GONE, View.GONE)
                        .setDuration(4000),
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg3, "visibility", View.GONE, View.GONE)
                        .setDuration(4000),
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg4, "visibility", View.GONE, View.GONE)
                        .setDuration(4000)
        );
        // Segment 2 sets no duration, so it runs for the animators' default length. Images 1 and 2
        // are both visible while 1 slides out to the left and 2 slides in from the right.
        AnimatorSet segment2 = new AnimatorSet();
        segment2.playTogether(
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg1, "visibility", View.VISIBLE, View.VISIBLE),
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg2, "visibility", View.VISIBLE, View.VISIBLE),
                ObjectAnimator
                        .ofFloat(diagnoseWakeupImg1, "translationX", 0, -btnWidth),
                ObjectAnimator
                        .ofFloat(diagnoseWakeupImg2, "translationX", btnWidth, 0)
        );
        // Segment 3 has no target and changes nothing; it is a 4000 ms pause with image 2 in
        // place.
        ValueAnimator segment3 = ValueAnimator.ofFloat(0f, 1.0f).setDuration(4000);

        // Segment 4, 2000 ms, puts image 1 back at translationX 0, hides image 2 and shows image
        // 3.
        AnimatorSet segment4 = new AnimatorSet();
        segment4.playTogether(
                ObjectAnimator
                        .ofFloat(diagnoseWakeupImg1, "translationX", 0, 0)
                        .setDuration(2000),
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg2, "visibility", View.GONE, View.GONE)
                        .setDuration(2000),
                ObjectAnimator
                        .ofInt(diagnoseWakeupImg3, "visibility", View.VISIBLE, View.VISIBLE)
                        .setDuration(2000)
        );
        // API 27 and below get the three-image sequence; API 28 and later, whose guide has a
        // fourth image, get it with one more step.
        if (androidVersion <= Build.VERSION_CODES.O_MR1) {
            // One pass takes 4000 + 4000 + 2000 ms plus the default length of segment 2.
            AnimatorSet playSequentially = new AnimatorSet();
            playSequentially.playSequentially(
                    segment1,
                    segment2,
                    segment3,
                    segment4
            );
            settingAnimator = playSequentially;
        } else if (androidVersion >= Build.VERSION_CODES.P) {
            // Extra step from API 28 on: hides image 3 and shows image 4 for 4000 ms.
            AnimatorSet lastAnimator = new AnimatorSet();
            // The added step makes a pass 14000 ms plus segment 2's default length.
            lastAnimator.playTogether(
                    ObjectAnimator
                            .ofInt(diagnoseWakeupImg3, "visibility", View.GONE, View.GONE)
                            .setDuration(4000),
                    ObjectAnimator
                            .ofInt(diagnoseWakeupImg4, "visibility", View.VISIBLE, View.VISIBLE)
                            .setDuration(4000)
            );
            AnimatorSet playSequentially = new AnimatorSet();
            playSequentially.playSequentially(
                    segment1,
                    segment2,
                    segment3,
                    segment4,
                    lastAnimator
            );
            settingAnimator = playSequentially;
        }

        if (settingAnimator != null) {
            // The looper is attached before start, so the first pass already triggers the next
            // one.
            settingAnimator.addListener(settingAnimatorLooper);
            settingAnimator.start();
        }
    }

    /**
     * Restarts settingAnimator from onAnimationEnd, which loops until onDestroyView. Any failure
     * while restarting is logged and shown as a toast rather than thrown.
     */
    private final AnimatorListenerAdapter settingAnimatorLooper = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            try {
                // msg keeps the failure text unless start() returns normally, so a null
                // settingAnimator is logged as not started.
                String msg = "动画启动失败";
                if (settingAnimator != null) {
                    settingAnimator.start();
                    msg = "动画已启动";
                }
                Log.d(TAG, msg);
            } catch (Exception e) {
                Log.e(TAG, "failed to start animation:", e);
                AppUtils.showToast(getContext(), "failed to start animation:" + e);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The looping guide ends with its views; the looper is removed first so cancel does not
        // restart it.
        if (settingAnimator != null) {
            settingAnimator.removeListener(settingAnimatorLooper);
            settingAnimator.cancel();
            // Cleared so the fragment no longer holds the set, which references the destroyed
            // views.
            settingAnimator = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.diagnoseAutoStartBtn) {
            final Context context = view.getContext();
            // Targets the system app-details screen for this app through a package: URI.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            PackageManager packageManager = context.getPackageManager();
            // Only activities matching MATCH_DEFAULT_ONLY are counted, the ones an implicit
            // startActivity can use. Starting with no match would throw ActivityNotFoundException.
            List<ResolveInfo> intentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (intentActivities.size() > 0) {
                startActivity(intent);
            } else {
                // No activity handles the intent, so the diagnose_wakeup_toast_mannul string is
                // shown instead.
                AppUtils.showToast(context, R.string.diagnose_wakeup_toast_mannul);
            }
        }
    }
}
