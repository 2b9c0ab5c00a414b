/*
 * Shows a small draggable bubble window that neither dims nor blocks the screen behind it, holding
 * the text from the "explanation_text" extra and an arrow. After the first layout it moves to the
 * vertical position saved under "wic_loc_on_screen" in the "dev_optin" preferences, or to a
 * default near the top. It then hands touches to WindowDragTouchListener, which moves the window,
 * saves the position on release and calls finish on a left fling. Tapping the bubble shows or
 * hides the explanation and turns the arrow. A touch outside closes it, while the back key is
 * ignored.
 */
package dortera.LocalOptin;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import hr.dortera.android.free.R;

public class PermissionOverlayActivity extends AppCompatActivity {

    public static final String TAG = PermissionOverlayActivity.class.getSimpleName();

    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private TextView explanationView;
    private boolean expanded = false;
    private ConstraintLayout rootLayout;
    private ImageView arrowView;

    /**
     * Null when the extra is absent; TextView shows null text as empty.
     */
    String explanationText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        explanationText = getIntent().getStringExtra("explanation_text");

        window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Clearing FLAG_DIM_BEHIND along with FLAG_NOT_TOUCH_MODAL leaves the app behind fully
        // visible and usable while the bubble is up.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setEnterTransition(new Explode());
            window.setExitTransition(new Explode());
        }

        setContentView(R.layout.activity_permission_overlay);

        rootLayout = findViewById(R.id.root);

        explanationView = findViewById(R.id.tv_explanation);

        arrowView = findViewById(R.id.imageView);


        // Positioning waits for the first layout pass because it needs the measured height of
        // rootLayout. The listener removes itself first, so it runs once instead of resetting the
        // position and stacking new listeners on every later layout.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels;

                int rootHeight = rootLayout.getMeasuredHeight();


                int savedYCoord = getSharedPreferences("dev_optin", Context.MODE_PRIVATE)
                        .getInt("wic_loc_on_screen", -1);


                layoutParams = window.getAttributes();

                // Without a saved value (-1), y is counted from a vertically centred window, the
                // same frame the drag listener clamps in, and puts the bubble's top 120 dp below
                // the screen's top. For example, a 2000 px screen, a 200 px root and 120 dp at
                // density 3 (360 px) give -1000 + 100 + 360 = -540.
                layoutParams.y = savedYCoord == -1 ?
                        -screenHeight/2 + rootHeight/2 + dpToPx(120) : savedYCoord;

                layoutParams.gravity = Gravity.TOP;
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.x = 3;

                window.setAttributes(layoutParams);

                explanationView.setText(explanationText);

                arrowView = findViewById(R.id.imageView);

                // The new visibility and the arrow direction are both chosen from the old value of
                // expanded, so the flip must come last.
                rootLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        explanationView.setVisibility(expanded ? View.GONE : View.VISIBLE);
                        toggleArrow();
                        expanded = !expanded;
                    }
                });



                // The listener shares this layoutParams object and writes its y back to the window
                // while dragging. It passes the press through, so a release within 200 ms still
                // reaches the click listener above. A longer hold is consumed as a drag and does
                // not toggle.
                rootLayout.setOnTouchListener(new WindowDragTouchListener(PermissionOverlayActivity.this, window,
                        layoutParams, rootLayout, new WindowDragTouchListener.DismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        finish();
                    }
                }));
            }
        });
    }

    /**
     * When collapsed, the arrow turns from 0 to -180 degrees; when expanded, from 180 back to 0.
     * It turns about its centre over 500 ms, and fill-after keeps the final angle. It reads
     * expanded before the click handler flips it.
     */
    private void toggleArrow() {

        RotateAnimation rotate;

        if (expanded) {
            rotate = new RotateAnimation(180f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        } else {
            rotate = new RotateAnimation(0f, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setDuration(500);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        rotate.setFillBefore(true);
        arrowView.startAnimation(rotate);
    }

    /**
     * Swallows the back key by not calling super, so the bubble stays until a touch or swipe
     * closes it.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
    }

    /**
     * Rounds up: 11 dp at density 1.5 is 16.5 px and becomes 17.
     */
    public int dpToPx(int dp) {
        return (int) Math.ceil(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        getResources().getDisplayMetrics()));
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    /**
     * Reached from an outside touch and from the drag listener's dismiss; slide_out replaces the
     * default closing transition.
     */
    @Override
    public void finish() {
        super.finish();
        explanationView.setVisibility(View.GONE);
        overridePendingTransition(0, R.anim.slide_out);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: ");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent: ");
        // Because of FLAG_NOT_TOUCH_MODAL the outside touch itself goes to what lies behind, so
        // the bubble closes without blocking it.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Log.d(TAG, "dispatchTouchEvent: ");
            finish();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
