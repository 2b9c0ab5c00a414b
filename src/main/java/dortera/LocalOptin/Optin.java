/*
 * Runs a full-screen consent and permission onboarding screen. The user first accepts the terms,
 * either by ticking two checkboxes when eeaRequired is true or with one tap otherwise, and is then
 * walked through each permission that is still needed. populatePermissions fills
 * pendingPermissions once in onCreate, and currentPermissionIndex walks that list. Each step ends
 * in onRequestPermissionsResult, onActivityResult or onResume, which advance the index and call
 * showNextPermission until the list runs out and finishOptin closes the screen. The overlay step
 * opens system settings while overlayThread polls for the grant, and acceptance and denial flags
 * persist in the "MyPref" shared preferences.
 */
package dortera.LocalOptin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.calldorado.Calldorado;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import net.igenius.customcheckbox.CustomCheckBox;

import hr.dortera.android.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import dortera.LocalOptin.french.OptinStrings;

/**
 * Activity hosting the whole opt-in flow. Its view fields are bound in onCreate and used by the
 * animation helpers, so none of them may be touched before setContentView has run.
 */
public class Optin extends AppCompatActivity {

    private static final String TAG = "Optin";

    /**
     * Static, so it is shared by every instance and by both the UI thread and overlayThread; it
     * makes the check-then-mark in recordOverlayStats atomic.
     */
    public static Lock overlayLock = new ReentrantLock();
    private CircularProgressBar progressBar;
    private TextView privacyPolicyLink;
    private ImageView locationIcon;
    private Button continueButton;
    private TextView locationText;
    private CardView startButton;
    private TextView mainText;
    private TextView getStartedText;
    private CircularProgressBar progressBar2;
    private ImageView checkIcon;
    ViewGroup.LayoutParams buttonLayoutParams;
    private TextView titleOverlayText;
    private TextView[] dots;
    private LinearLayout dotsLayout;
    private TextView privacyPolicyText;
    private TextView endUserText;
    private TextView endUserLinkText;
    private CustomCheckBox privacyPolicyCheckBox;
    private CustomCheckBox endUserCheckBox;
    private ImageView appIcon;
    private TextView titleText;
    private ImageView logoImage;
    /**
     * Cleared by onActivityResult so the polling loop in overlayThread stops without relaunching
     * the activity.
     */
    private boolean overlayWaiting;
    /**
     * Stays true for 2000 ms after the first back press; a second press inside that window
     * finishes the flow.
     */
    boolean backPressedOnce;
    /**
     * Defaults to true but is replaced in onCreate by the result of Calldorado.b(this). True
     * selects the two-checkbox path, and the start button then stays inert until both boxes are
     * ticked.
     */
    private boolean eeaRequired = true;
    /**
     * Set in onAttachedToWindow. A PopupWindow needs the activity window to exist before it can be
     * shown.
     */
    private boolean attachedToWindow;
    SharedPreferences prefs;
    /**
     * Remembers a location step that arrived before the window was attached, so onAttachedToWindow
     * can show the popup later.
     */
    private boolean locationPending;
    /**
     * Drives the start card's look from how many of the two boxes are ticked. It compares the new
     * count with the previous one stored in Optin.this.checkedCount and animates one step at a
     * time: 0→1 goes gray to amber with elevation 0→10, 1→2 goes amber to orange with 10→20, and
     * the reverse moves undo these.
     */
    private CustomCheckBox.OnCheckedChangeListener checkChangeListener =
            new CustomCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CustomCheckBox buttonView, boolean isChecked) {
                    // Counts both boxes afresh rather than using isChecked, so the result does not
                    // depend on which box fired. For example, ticking the second box while the
                    // first is already ticked gives 2.
                    int checkedCount = (privacyPolicyCheckBox.isChecked() ? 1 : 0) + (endUserCheckBox.isChecked() ? 1 : 0);
                    if (checkedCount == 1 && Optin.this.checkedCount == 0) {
                        animateCardColor(grayColor, amberColor, 500);
                        animateCardElevation(0, 10, 500);
                    } else if (checkedCount == 2 && Optin.this.checkedCount == 1) {
                        animateCardColor(amberColor, orangeColor, 500);
                        animateCardElevation(10, 20, 500);
                    } else if (checkedCount == 1 && Optin.this.checkedCount == 2) {
                        animateCardColor(orangeColor, amberColor, 500);
                        animateCardElevation(20, 10, 500);
                    } else if (checkedCount == 0 && Optin.this.checkedCount == 1) {
                        animateCardColor(amberColor, grayColor, 500);
                        animateCardElevation(10, 0, 500);
                    }

                    // Stored only after the comparisons above, because they need the old value. A
                    // jump from 0 to 2 or from 2 to 0 matches no branch and changes nothing
                    // visible.
                    Optin.this.checkedCount = checkedCount;
                }
            };


    /**
     * Position in pendingPermissions of the step now on screen. Each finished step increments it
     * once before showNextPermission runs.
     */
    private int currentPermissionIndex = 0;
    /**
     * Starts at 0 to match both checkboxes starting unticked, which is the state the gray card
     * colour represents.
     */
    private int checkedCount = 0;

    private String grayColor = "#b8b8b8";

    private String amberColor = "#FFF3C277";

    private String orangeColor = "#FFA726";
    /**
     * Order matters: populatePermissions treats position 3 as the overlay settings action rather
     * than a runtime permission.
     */
    private String[] requiredPermissions;
    /**
     * Subset of requiredPermissions that still has to be asked for, kept in the same order; the
     * page dots are built from its size.
     */
    private ArrayList<String> pendingPermissions;
    /**
     * Created once per instance in the constructor and started by startOverlayCheck. A Thread can
     * be started only once, so the overlay step must not run twice on one instance.
     */
    Thread overlayThread;
    /**
     * Request code passed with every runtime request. onRequestPermissionsResult switches on the
     * permission name instead of this code.
     */
    int permissionRequestCode = 11;
    int collapsedHeight = 150;
    int startButtonWidth;

    /**
     * Builds the permission list and the polling thread. The thread only uses Optin.this when it
     * runs, which happens after onCreate.
     */
    public Optin() {
        requiredPermissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION
        };
        pendingPermissions = new ArrayList<>();
        overlayWaiting = true;
        backPressedOnce = false;
        attachedToWindow = false;
        locationPending = false;
        overlayThread = new Thread() {
            @Override
            public void run() {
                // Counts polls. With 200 ms sleeps and a limit of 100, the wait gives up after
                // roughly 20 seconds.
                int counter = 0;
                // Loops while the overlay grant is still missing, the activity still wants to wait
                // and the limit has not been reached.
                while (!Settings.canDrawOverlays(Optin.this) && overlayWaiting && counter < 100) {
                    counter++;
                    try {
                        Log.d(TAG, "run: still no permission");
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Exits quietly if onActivityResult stopped the wait or the 20-second limit ran
                // out; only a grant seen while waiting carries on.
                if (!overlayWaiting || counter >= 100) {
                    return;
                }
                // Records the grant from this background thread; overlayLock keeps this from
                // racing the same call on the UI thread.
                recordOverlayStats();
                // Relaunches this activity with from_overlay set so the user comes back to the app
                // from the settings screen. NEW_TASK is added because the launch comes from a
                // background thread after a wait.
                Intent intent = new Intent(Optin.this, Optin.class);
                intent.putExtra("from_overlay", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so these two calls
        // come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_optin_local);


        // Path taken by the instance relaunched from overlayThread: it records the overlay result
        // and closes the flow without building any UI. The persisted flag checked in
        // recordOverlayStats keeps these events from being sent twice.
        if (getIntent().getBooleanExtra("from_overlay", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recordOverlayStats();
            }
            finishOptin();
            return;
        }

        // Must be assigned before populatePermissions, which reads the per-permission "never ask
        // again" flags from it.
        prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        eeaRequired = Calldorado.b(this);

        populatePermissions();

        mainText = findViewById(R.id.text);
        startButton = findViewById(R.id.button);
        dotsLayout = findViewById(R.id.layoutDots);
        checkIcon = findViewById(R.id.tv_check);
        getStartedText = findViewById(R.id.tv_get_started);

        progressBar = findViewById(R.id.circularProgressBar);
        progressBar2 = findViewById(R.id.circularProgressBar2);
        privacyPolicyText = findViewById(R.id.privacy_policy_tv);
        endUserText = findViewById(R.id.end_user_tv);
        endUserLinkText = findViewById(R.id.end_user_link_tv);
        privacyPolicyLink = findViewById(R.id.privacy_policy_link);
        privacyPolicyCheckBox = findViewById(R.id.privacy_policy_cb);
        endUserCheckBox = findViewById(R.id.end_user_cb);
        appIcon = findViewById(R.id.optin_app_icon);
        titleText = findViewById(R.id.text_title);
        titleOverlayText = findViewById(R.id.text_title_overlay);
        logoImage = findViewById(R.id.imageView2);

        appIcon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        // Shared with expandStartButton and collapseStartButton, which change its width on every
        // animation frame and set it back on the card.
        buttonLayoutParams = startButton.getLayoutParams();

        // Dots stay hidden until startPermissionFlow shows them for the permission steps.
        dotsLayout.setVisibility(View.GONE);

        titleText.setText(getAppName());
        titleOverlayText.setText(getAppName());

        // Does nothing.
        noOp();
        // Keeps the label drawn above the card that sits behind it in the layout.
        getStartedText.bringToFront();

        // Characters 41–56 and 66–79 of this string resource become tappable links, so the offsets
        // must line up with the words in every translation of the resource.
        SpannableString licenseText = new SpannableString(getResources().getString(R.string.non_eea_licence_text));
        ClickableSpan t_c = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.calldorado.com/usage-and-privacy-terms/"));
                startActivity(browserIntent);
            }
        };
        ClickableSpan privacy_policy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://legal.calldorado.com/privacy-policy"));
                startActivity(browserIntent);
            }
        };

        // The end index is exclusive, so 41 + 16 covers 16 characters starting at offset 41.
        licenseText.setSpan(t_c, 41, 41 + 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        licenseText.setSpan(privacy_policy, 66, 66 + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mainText.setText(licenseText);
        // LinkMovementMethod is what makes the ClickableSpans react to taps; the transparent
        // highlight hides the tap flash.
        mainText.setMovementMethod(LinkMovementMethod.getInstance());
        mainText.setHighlightColor(Color.TRANSPARENT);
        // Written as soon as the screen is built, before the user accepts anything.
        setOptinShown(true);

        // First build of the dots, with currentPermissionIndex 0 highlighted.
        updatePageDots();

        animateLogoRotation();

        // Tapping a checkbox label toggles its box with animation, and the toggle goes through
        // checkChangeListener like a direct tap.
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicyCheckBox.setChecked(!privacyPolicyCheckBox.isChecked(), true);
            }
        });
        endUserText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endUserCheckBox.setChecked(!endUserCheckBox.isChecked(), true);
            }
        });
        endUserLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        privacyPolicyCheckBox.setOnCheckedChangeListener(checkChangeListener);
        endUserCheckBox.setOnCheckedChangeListener(checkChangeListener);

        sendCalldoradoStat("first_optin_shown");

        animateIntro();

        // Width animation needs the measured size of the card, which is only known after the first
        // layout pass.
        startButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the expansion and the listener setup run only once, not on
                // every later layout.
                startButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                expandStartButton();

                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same gate as the touch listener: a non-EEA user can always continue,
                        // while an EEA user needs both boxes ticked.
                        if (!eeaRequired || privacyPolicyCheckBox.isChecked() && endUserCheckBox.isChecked()) {
                            // Disabled at once, so a second tap cannot start the flow again.
                            startButton.setEnabled(false);

                            // The permission flow only starts once the card has shrunk back to its
                            // height. The check icon then plays and the first pending step is
                            // shown.
                            collapseStartButton().addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    checkIcon.setVisibility(View.VISIBLE);
                                    ((Animatable) checkIcon.getDrawable()).start();
                                    startPermissionFlow();

                                    showNextPermission();
                                }
                            });
                            // These run at once, before the collapse ends. The optinAccepted flag
                            // written here is what finishOptin later reads.
                            sendCalldoradoStat("optin_web_eula_accepted");
                            setOptinAccepted(true);
                            getStartedText.setVisibility(View.INVISIBLE);
                        }
                    }

                });

                // Gives press feedback by dropping the elevation from 20 to 0 on press and raising
                // it back on release, but only when the card is active.
                startButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (!eeaRequired || privacyPolicyCheckBox.isChecked() && endUserCheckBox.isChecked()) {
                            switch (motionEvent.getAction()) {

                                case MotionEvent.ACTION_DOWN:
                                    Log.d(TAG, "onTouch: " + "press");
                                    animateCardElevation(20, 0, 50);
                                    break;

                                case MotionEvent.ACTION_UP:
                                    Log.d(TAG, "onTouch: " + "release");
                                    animateCardElevation(0, 20, 50);
                                    break;
                            }
                        }

                        // Returning false lets the click listener still receive the tap.
                        return false;
                    }
                });

            }
        });


    }

    private void startPermissionFlow() {

        // Swaps the consent views for the permission dots. The EEA path hides the checkboxes and
        // links; the non-EEA path reuses mainText as a short greeting.
        Log.d(TAG, "startPermissionFlow");

        dotsLayout.setVisibility(View.VISIBLE);
        getStartedText.setVisibility(View.INVISIBLE);
        findViewById(R.id.accept_permissions_tv).setVisibility(View.GONE);

        if (eeaRequired) {
            privacyPolicyText.setVisibility(View.GONE);
            endUserText.setVisibility(View.GONE);
            privacyPolicyCheckBox.setVisibility(View.GONE);
            endUserCheckBox.setVisibility(View.GONE);
            endUserLinkText.setVisibility(View.GONE);
            privacyPolicyLink.setVisibility(View.GONE);
        } else {
            mainText.setVisibility(View.INVISIBLE);
            mainText.setText("Let's start!");
            mainText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The animation at the start of the optin screen
     */
    private void animateIntro() {
        // The EEA path pulses the card up to elevation 20 and then fades it from orange to gray
        // while lowering it. It ends in the gray, flat state that checkChangeListener expects when
        // checkedCount is 0.
        if (eeaRequired) {
            showEulaViews();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateCardElevation(0, 20, 400).addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateCardColor(orangeColor, grayColor, 1000);
                            animateCardElevation(20, 0, 1000);
                        }
                    });

                }
            }, 300);
        } else {
            showGetStartedViews();
        }
    }

    private void showEulaViews() {
        // Consent layout for the EEA path: both checkboxes, their labels and links, and the accept
        // label on the card. mainText is removed so it takes no space.
        privacyPolicyText.setVisibility(View.VISIBLE);
        endUserText.setVisibility(View.VISIBLE);
        privacyPolicyCheckBox.setVisibility(View.VISIBLE);
        findViewById(R.id.privacy_policy_link).setVisibility(View.VISIBLE);
        findViewById(R.id.end_user_link_tv).setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        getStartedText.setVisibility(View.VISIBLE);
        getStartedText.setText(getResources().getString(R.string.accept));
        endUserCheckBox.setVisibility(View.VISIBLE);
        mainText.setVisibility(View.GONE);
    }

    private void showGetStartedViews() {
        // Layout for the non-EEA path: no checkboxes, and the terms text with its links is shown
        // instead.
        privacyPolicyText.setVisibility(View.GONE);
        endUserText.setVisibility(View.GONE);
        privacyPolicyCheckBox.setVisibility(View.GONE);
        endUserCheckBox.setVisibility(View.GONE);
        mainText.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        getStartedText.setVisibility(View.VISIBLE);
        findViewById(R.id.accept_permissions_tv).setVisibility(View.GONE);
        getStartedText.setText("Get started");
    }

    /**
     * Used for animating the start button
     */
    private ValueAnimator expandStartButton() {
        // Grows the card's width from its height to its measured width over 1000 ms with a bounce.
        // The card therefore starts as a square of its height and widens into the full button.
        Log.d(TAG, "expandStartBtn: ");

        startButtonWidth = startButton.getMeasuredWidth();
        ValueAnimator anim = ValueAnimator.ofInt(startButton.getHeight(), startButtonWidth);
        anim.setDuration(1000);
        anim.setInterpolator(new BounceInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                buttonLayoutParams.width = val;
                Log.d(TAG, "onAnimationUpdate: " + buttonLayoutParams.width);
                startButton.setLayoutParams(buttonLayoutParams);
            }
        });
        anim.start();
        return anim;

    }

    /**
     * Reverse of expandStartButton over 500 ms. It shrinks the width back to the card's height and
     * returns the animator so the caller can act when it ends.
     */
    private ValueAnimator collapseStartButton() {

        startButtonWidth = startButton.getMeasuredWidth();

        ValueAnimator anim = ValueAnimator.ofInt(startButtonWidth, startButton.getHeight());
        anim.setDuration(500);
        anim.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                buttonLayoutParams.width = val;
                startButton.setLayoutParams(buttonLayoutParams);
            }
        });
        anim.start();
        return anim;
    }


    /**
     * ArgbEvaluator blends each colour channel separately; plain integer interpolation of packed
     * colours would pass through unrelated hues. The returned animator is already running.
     */
    private ValueAnimator animateCardColor(String startColor, String endColor, int duration) {

        ValueAnimator colorAnim = new ValueAnimator();


        colorAnim.setIntValues(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});


        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                startButton.setCardBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnim.setDuration(duration);
        colorAnim.start();
        return colorAnim;
    }

    private ObjectAnimator animateCardElevation(int startElevation, int endElevation, int duration) {
        // Animates the card's cardElevation property by reflection. Values are in the units the
        // card's setter takes, and the animator is started before it is returned.
        ObjectAnimator anim = ObjectAnimator.ofFloat(startButton, "cardElevation", new float[]{
                startElevation,
                endElevation
        });
        anim.setDuration(duration);
        anim.start();
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    private void showNextPermission() {
        Log.d(TAG, "showNextPermission: ");
        // Proceeds only while steps remain and only on API 23 or later, where runtime permissions
        // and canDrawOverlays exist. Otherwise the flow ends.
        if (pendingPermissions.size() > currentPermissionIndex
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Rebuilt on every step so the highlighted dot follows currentPermissionIndex. For
            // example, with 3 pending and index 1, the second dot turns orange.
            updatePageDots();
            String permission = pendingPermissions.get(currentPermissionIndex);
            Log.d(TAG, "showNextPermission: " + permission);
            // Dispatch is by name, so the overlay step is recognised by its settings action
            // string. Any name not listed ends the flow.
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    showPhoneStateExplanation();
                    break;
                case Manifest.permission.READ_CALL_LOG:
                    showCallLogExplanation();
                    break;
                case Manifest.permission.WRITE_CONTACTS:
                    showContactsExplanation();
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    onLocationPermissionPending();
                    break;
                case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                    requestOverlayPermission();
                    break;
                default:
                    finishOptin();
                    break;
            }
        } else {
            finishOptin();
        }
    }

    private void finishOptin() {
        Log.d(TAG, "endFlow");
        try {
            // Both conditions take the same stored optinAccepted value. They are handed to
            // Calldorado.b before the activity finishes, and if anything throws, the exception is
            // printed.
            HashMap<Calldorado.Condition, Boolean> accepted = new HashMap<>();
            accepted.put(Calldorado.Condition.EULA, isOptinAccepted(Optin.this));
            accepted.put(Calldorado.Condition.PRIVACY_POLICY, isOptinAccepted(Optin.this));
            Calldorado.b(Optin.this, accepted);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function checks if we need to ask any of the required permissions
     */
    private void populatePermissions() {

        // Runs once from onCreate. It keeps the order of requiredPermissions, so the steps appear
        // in that order.
        for (int i = 0; i < requiredPermissions.length; i++) {
            // Position 3 is the overlay action. It is skipped below API 23, and the ||
            // short-circuit keeps canDrawOverlays from being called there.
            if (i == 3) { //overlay
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                        || Settings.canDrawOverlays(this)) {
                    Log.d(TAG, "populateRequiredPermissionsArray: NO need for asking overlay");
                    continue;
                }
                Log.d(TAG, "populateRequiredPermissionsArray need to ask overlay ");
                pendingPermissions.add(pendingPermissions.size(), requiredPermissions[3]);

            } else {
                // Runtime permissions are skipped if already granted or if an earlier denial
                // stored a "never ask again" flag under the permission name.
                if (ContextCompat.checkSelfPermission(this, requiredPermissions[i]) == PackageManager.PERMISSION_GRANTED || prefs.getBoolean(requiredPermissions[i], false)) {
                    Log.d(TAG, "populateRequiredPermissionsArray: No need to ask " + requiredPermissions[i]);
                    continue;
                }
                pendingPermissions.add(pendingPermissions.size(), requiredPermissions[i]);
                Log.d(TAG, "populateRequiredPermissionsArray: need to ask " + requiredPermissions[i]);
            }

        }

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
        // Only an instance whose launch intent carries from_overlay advances here. It moves past
        // the overlay step and shows whatever remains.
        if (getIntent().hasExtra("from_overlay")) {
            currentPermissionIndex++;
            showNextPermission();
        }

        overlayThread.isAlive();

    }

    private void setOptinAccepted(boolean value) {
        // Read back by the static isOptinAccepted, and from there by finishOptin.
        prefs.edit().putBoolean("optinAccepted", value).apply();
    }

    /**
     * Static, so other code can check acceptance without an Optin instance; it reads the same
     * "MyPref" file and key that setOptinAccepted writes.
     */
    public static boolean isOptinAccepted(Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("optinAccepted", false);
    }

    /**
     * Will mark the optin as shown
     *
     * @param isOptinShown true, if optin is shown
     */
    private void setOptinShown(boolean isOptinShown) {
        // Written to the same "MyPref" file as the other flags.
        SharedPreferences.Editor editor = getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isOptinShown", isOptinShown).apply();
    }

    /**
     * CL permission
     */
    public void showCallLogExplanation() {
        // The system dialog is requested first, and the explanation activity is started 200 ms
        // later through showOverlayExplanation.
        requestPermission(android.Manifest.permission.READ_CALL_LOG);
        showOverlayExplanation("Easily see call information about your contacts. Also, see statistics and more.");
    }

    public void showPhoneStateExplanation() {
        // Localized explanation text comes from OptinStrings, unlike the fixed English text used
        // for the call log step.
        requestPermission(android.Manifest.permission.READ_PHONE_STATE);
        showOverlayExplanation(OptinStrings.getInstance(this).phoneExplanation);

    }

    public void showContactsExplanation() {
        // requestPermission adds READ_CONTACTS to this request, so both are asked for in one
        // dialog.
        requestPermission(android.Manifest.permission.WRITE_CONTACTS);
        showOverlayExplanation(OptinStrings.getInstance(this).contactsExplanation);
    }

    @Override
    public void onAttachedToWindow() {
        // Completes a location step deferred by onLocationPermissionPending, because the popup
        // cannot be shown before the window exists.
        super.onAttachedToWindow();
        attachedToWindow = true;

        if (locationPending) {
            showLocationPopup(findViewById(R.id.optInRoot));
        }
    }

    /**
     * Shows the location popup now if the activity is attached to its window,
     * otherwise once it gets attached
     */
    public void onLocationPermissionPending() {
        // Flag first, so that if the window is not attached yet, onAttachedToWindow picks the step
        // up; showLocationPopup clears it.
        locationPending = true;

        if (attachedToWindow) {
            showLocationPopup(findViewById(R.id.optInRoot));
        }
    }

    /**
     * The popup before the location system popup
     */
    private void showLocationPopup(View rootView) {
        // Cleared at once so a later onAttachedToWindow does not show a second popup.
        locationPending = false;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the PopupWindow becomes its container.
        View popupView = inflater.inflate(R.layout.location_pop_up, null, false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popupanim);
        popupView.setAnimation(animation);
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Not focusable, so touches outside the popup still reach the activity. The start card is
        // disabled below so it cannot be tapped again.
        boolean focusable = false;
        final PopupWindow locationPopup = new PopupWindow(popupView, width, height, focusable);

        startButton.setEnabled(false);

        continueButton = popupView.findViewById(R.id.continue_button);
        locationText = popupView.findViewById(R.id.location_txt);
        locationIcon = popupView.findViewById(R.id.imageView3);

        // Both parts are joined and rendered as HTML so any links in the localized strings are
        // tappable through LinkMovementMethod.
        String fullLocationText = OptinStrings.getInstance(this).locationExplanation + "\n\n" + OptinStrings.getInstance(this).locationExplanationDetails;

        locationText.setText(Html.fromHtml(fullLocationText));
        locationText.setMovementMethod(LinkMovementMethod.getInstance());
        continueButton.setText(OptinStrings.getInstance(this).continueButtonText);

        // Restarts the drawable from its own end callback, so the icon animation loops for as long
        // as the popup is up.
        final AnimatedVectorDrawableCompat avd =
                AnimatedVectorDrawableCompat.create(this, R.drawable.location_avd);
        locationIcon.setImageDrawable(avd);
        avd.start();
        // restart the animation every time it completes
        avd.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                avd.start();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system location request only starts after the user taps continue. Its result
                // comes back through onRequestPermissionsResult like the other steps.
                locationPopup.dismiss();
                requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });

        try {
            // Showing can fail if the window is not ready; the failure is only logged, and the
            // flow then waits on this step.
            locationPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.d(TAG, "showLocationExplanation: " + e.getMessage());
        }

    }

    /**
     * launch system overlay permission
     */
    public void requestOverlayPermission() {
        // Opens the overlay settings page for this package with request code 101. Returning from
        // it lands in onActivityResult whatever the code.
        startActivityForResult(
                new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())
                ), 101);

        // Polling starts alongside the settings page so a grant is noticed even if the user never
        // comes back through onActivityResult.
        startOverlayCheck();
        // OverlayOverlay is launched 700 ms later, after the settings page has had time to open.
        startActivityDelayed(new Intent(this, OverlayOverlay.class), 700);
    }


    /**
     * explanation popup shown along with a permission request.
     *
     * @param message will appear in the popup
     */
    public void showOverlayExplanation(String message) {
        // The explanation text is passed in the "explanation_text" extra. The 200 ms delay lets
        // the permission dialog open first.
        Intent intent = new Intent(this, PermissionOverlayActivity.class);
        intent.putExtra("explanation_text", message);
        startActivityDelayed(intent, 200);
    }


    public void requestPermission(String permission) {
        // Contacts are asked for as a write and read pair in one dialog. Only the first entry,
        // WRITE_CONTACTS, is examined in onRequestPermissionsResult.
        if (permission.equals(android.Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(this, new String[]{permission, android.Manifest.permission.READ_CONTACTS}, permissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
        }

    }

    public void startActivityDelayed(final Intent intent, int delay) {
        // Posts to the main looper of the calling thread, so it must be called from the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, delay);
    }

    /**
     * send stats to calldorado
     */
    private void sendCalldoradoStat(String type) {
        // Passes the event name to Calldorado.a and logs the same name.
        Calldorado.a(this, type);
        Log.d(TAG, "sendCalldoradoStat: " + type);
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // An empty result array carries nothing to report; the method returns without advancing
        // the flow.
        if (permissions.length == 0) {
            return;
        }

        // Only the first permission of the request decides which events are sent, so a contacts
        // request is judged by WRITE_CONTACTS alone.
        switch (permissions[0]) {
            case Manifest.permission.READ_PHONE_STATE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    sendCalldoradoStat("first_phone_accept");

                    sendCalldoradoStat("optin_web_phone_accept");

                    // Besides the SDK events, a phone grant is announced by an app-wide broadcast
                    // carrying the event name cdo_phone_accepted.
                    Intent intent = new Intent("custom_firebase_event");
                    intent.putExtra("eventName", "cdo_phone_accepted");
                    sendBroadcast(intent);

                } else {
                    sendCalldoradoStat("optin_web_phone_deny");
                }
                break;
            case Manifest.permission.WRITE_CONTACTS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendCalldoradoStat("first_contacts_accept");
                    sendCalldoradoStat("optin_web_contacts_accept");

                } else {
                    sendCalldoradoStat("optin_web_contacts_deny");
                }
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    sendCalldoradoStat("first_location_accept");

                    sendCalldoradoStat("optin_web_location_accept");
                } else {
                    sendCalldoradoStat("optin_web_location_deny");
                }
                break;
        }
        // A denial with no rationale left means the system will not show the dialog again. The
        // flag stored under the permission name makes populatePermissions skip it on later
        // launches.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permissions[0])) {
            prefs.edit().putBoolean(permissions[0], true).apply();
        }
        // Runs for grants and denials alike, so the flow moves on whatever the user chose.
        currentPermissionIndex++;
        showNextPermission();
    }

    private void startOverlayCheck() {
        // Begins polling on a background thread; the thread relaunches this activity if the grant
        // arrives within its limit.
        overlayThread.start();
    }

    /**
     * Record the user's grant/denied permission
     * Using a lock because this is called from the UI thread as well as by the waiting thread in Overlay permission
     */
    private void recordOverlayStats() {
        // Lock held across the check, mark and send, so the UI thread and overlayThread cannot
        // both see "not sent" and report twice.
        overlayLock.lock();
        if (!isOverlayStatsSent()) {
            // Marked before sending. The flag persists, so the overlay result is reported at most
            // once per install, whichever path gets here first.
            markOverlayStatsSent();
            if (Settings.canDrawOverlays(this)) {
                sendCalldoradoStat("first_overlay_permission_accept");
                sendCalldoradoStat("overlay_permission_accept");
            } else {
                sendCalldoradoStat("overlay_permission_deny");
            }
        }
        overlayLock.unlock();
    }

    private boolean isOverlayStatsSent() {
        return getSharedPreferences("dev_optin", Context.MODE_PRIVATE).getBoolean("hasSentOverlayStats", false);
    }

    private void markOverlayStatsSent() {
        // commit writes synchronously, so the flag is on disk before the lock is released.
        getSharedPreferences("dev_optin", Context.MODE_PRIVATE).edit().putBoolean("hasSentOverlayStats", true).commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: OVERLAY BACK");
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from settings ends the wait. The thread sees overlayWaiting false on its
        // next check and returns without relaunching.
        if (overlayThread.isAlive()) {
            Log.d(TAG, "onActivityResult: ALIVE");
            overlayWaiting = false;
        }
        // Records the current overlay state, granted or not, unless overlayThread already sent it.
        recordOverlayStats();
        // Advances past the overlay step whatever the result; with no steps left,
        // showNextPermission ends the flow.
        currentPermissionIndex++;
        showNextPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing 0 and 0 removes the transition animation when this screen goes away.
        overridePendingTransition(0, 0);
    }

    private void updatePageDots() {
        // One dot per pending step; the layout is cleared first so repeated calls do not stack
        // dots.
        dots = new TextView[(pendingPermissions.size())];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(Color.GRAY);
            dotsLayout.addView(dots[i]);
        }
        // Precondition: currentPermissionIndex is less than the number of dots whenever any exist.
        // showNextPermission only calls this under that condition, and onCreate calls it with
        // index 0.
        if (dots.length > 0)
            dots[currentPermissionIndex].setTextColor(Color.parseColor(orangeColor));
    }

    /**
     * Logo animation
     */
    private void animateLogoRotation() {
        // Spins the logo from 360 to 0 degrees every 2.1 seconds and repeats without end.
        ObjectAnimator rotationAnimator =
                ObjectAnimator.ofFloat(logoImage, View.ROTATION, 360f, 0.0f);
        rotationAnimator.setDuration(2100);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.start();
    }

    // helper functions

    /**
     * get the full app name
     */
    public String getAppName() {
        // A labelRes of 0 means the label was given as a literal string, so nonLocalizedLabel is
        // used; otherwise the resource gives the localized name.
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    private void noOp() {
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first ends the flow through finishOptin instead of
        // the default back behaviour.
        if (backPressedOnce) {
            finishOptin();
            return;
        }
        backPressedOnce = true;

        Toast.makeText(Optin.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms, so the press after that counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

}
