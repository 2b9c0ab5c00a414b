/*
 * Shows a full-width panel at the bottom of the screen with the app's icon, an animated vector
 * drawable that replays every two seconds, and a row of four dots with the last one highlighted.
 * The window is non-modal and watches outside touches, so a tap on the panel, a tap outside it or
 * the back key closes it. A background thread posts each replay to the UI thread through the
 * animation view, and onDestroy interrupts that thread to end the loop.
 */
package dortera.LocalOptin;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Explode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import hr.dortera.android.free.R;

public class OverlayOverlay extends AppCompatActivity {

    public static final String TAG = OverlayOverlay.class.getSimpleName();

    private LinearLayout dotsLayout;
    private TextView[] dots;
    private ImageView animationView;
    private ConstraintLayout rootLayout;
    private ImageView appIconView;

    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private TextView titleView;
    private TextView explanationView;
    private Thread animationLoop;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        window = getWindow();
        // Flags go on before super.onCreate and setContentView so the window is built with them.
        // Touches outside pass through to whatever lies behind, and those outside taps are also
        // reported as ACTION_OUTSIDE to dispatchTouchEvent. The lock-screen flags let the panel
        // appear, and wake the screen, while the device is locked.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setFinishOnTouchOutside(true);

        overridePendingTransition(R.anim.slide_in, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setEnterTransition(new Explode());
            window.setExitTransition(new Explode());
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, 0);

        setContentView(R.layout.activity_overlay_overlay);

        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the activity window
        // a bottom sheet sized to its layout; a dim of 0.2 darkens what is behind only lightly.
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 1;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.2f;
        window.setAttributes(layoutParams);

        titleView = findViewById(R.id.tv_overlay_title);
        explanationView = findViewById(R.id.tv_overlay_explanation);

        appIconView = findViewById(R.id.overlay_app_icon);

        animationView = findViewById(R.id.cb_animation);

        final AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(OverlayOverlay.this, R.drawable.avd_anim);
        // Animate
        animationView.setImageDrawable(drawable);
        drawable.start();

        // Restart the animation every two seconds, until onDestroy interrupts the loop
        animationLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // AnimatedVectorDrawableCompat.start must run on the UI thread, so each
                        // replay is posted to the view's message queue instead of being called
                        // from this thread.
                        animationView.post(new Runnable() {
                            @Override
                            public void run() {
                                drawable.start();
                            }
                        });
                        // Once onDestroy interrupts the thread, sleep throws InterruptedException,
                        // even if the interrupt landed before sleep was reached, and the catch
                        // returns to end the loop.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        animationLoop.start();

        dotsLayout = findViewById(R.id.OverlaylayoutDots);
        // Index 3 is the fourth of the four dots that addDots creates, so the last dot gets the
        // accent colour.
        addDots(3);

        appIconView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));

        rootLayout = findViewById(R.id.overlay_root);
        rootLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this interrupt the thread would keep posting replays every two seconds after the
        // activity is gone.
        animationLoop.interrupt();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_OUTSIDE arrives only because FLAG_WATCH_OUTSIDE_TOUCH is set; the event is not
        // passed on and the panel closes.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds four grey bullet views whatever is passed, then recolours the one at currentPage,
     * which must be 0 to 3 or the array access throws. removeAllViews runs first so repeated calls
     * do not stack extra dots.
     */
    private void addDots(int currentPage) {

        dots = new TextView[4];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);

            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(0xFF888888);

            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[currentPage].setTextColor(ContextCompat.getColor(this, com.calldorado.optin.R.color.cdo_orange));
        }
    }
}
