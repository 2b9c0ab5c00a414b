/*
 * Lets the user drag a window up and down by rewriting the y of a LayoutParams object shared with
 * the owning activity and reapplying it. y is counted from the screen's vertical centre and
 * clamped to keep the view clear of the status bar and the bottom edge. While a press lasts, the
 * dragged view fades to half opacity, and each release saves the current y to the preferences key
 * the activity reads at start. Every event also goes to a GestureDetector, whose fling handler
 * calls the swipe hooks; a left swipe reports to the DismissListener.
 */
package dortera.LocalOptin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

public class WindowDragTouchListener implements View.OnTouchListener
{
    private static final String TAG = "WindowDragTouchListener";
    private final GestureDetector gestureDetector;
    /**
     * Set when the finger leaves the allowed vertical band. While it is set, moves stop changing
     * y, so the window stays put.
     */
    private boolean outsideBounds = false;

    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private View dragView;
    /**
     * Raw screen y at ACTION_DOWN; each move adds the finger's travel since then to savedY.
     */
    private float touchStartY;
    private int savedY;
    private float touchStartX;
    private int savedX;
    /**
     * Pixel gap kept from the status bar and the bottom edge, used both for clamping y and for the
     * finger band.
     */
    private int edgeMargin;
    private boolean insideBounds = false;
    /**
     * Read once in the constructor through the deprecated Display getters.
     */
    private int screenHeight;
    private int screenWidth;
    private boolean atTopEdge = false;
    private boolean atBottomEdge = false;
    private boolean flinged = false;
    /**
     * Wall-clock time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private long downTime;
    private Context context;
    private DismissListener dismissListener;

    public WindowDragTouchListener(Context context, Window window, WindowManager.LayoutParams layoutParams, View dragView, DismissListener dismissListener)
    {

        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        this.context = context;

        this.window = window;
        this.layoutParams = layoutParams;
        this.dragView = dragView;

        this.edgeMargin = 30;
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        this.dismissListener = dismissListener;
        screenHeight = display.getHeight();  // deprecated
        screenWidth = display.getWidth();  // deprecated
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // Every event is fed to the detector before the switch, so fling detection works whatever
        // this method returns.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                downTime = System.currentTimeMillis();
                savedY = layoutParams.y;

                touchStartY = event.getRawY();

                savedX = layoutParams.x;
                touchStartX = event.getRawX();

                fadeOut();
                flinged = false;
                // Returning false lets the view's own handling see the press. Later events reach
                // this listener only if the view claims the gesture, as a clickable view does.
                return false;

            case MotionEvent.ACTION_UP:
                fadeIn();

                long upTime = System.currentTimeMillis();
                long duration = upTime - downTime;
                // A hold over 200 ms counts as a drag and the event is consumed. Shorter presses
                // return false and stay taps. Either way the position is saved.
                if (duration > 200)
                {
                    saveWindowY(layoutParams.y);
                    return true;
                }
                else
                {
                    saveWindowY(layoutParams.y);
                    return false;
                }

            case MotionEvent.ACTION_MOVE:
                if (dragView == null)
                {
                    return false;
                }

                // Keep the window between the status bar and the bottom edge
                if (!outsideBounds)
                {
                    // Both limits are centre offsets. With a 2000 px screen, a 60 px status bar, a
                    // 200 px view and a margin of 30, y runs from 30+60+100-1000 = -810 to
                    // 1000-100-30 = 870, so dragging 900 px up from y 0 stops at -810.
                    if (savedY + (int) (event.getRawY() - touchStartY) < edgeMargin + getStatusBarHeight(context)
                            + dragView.getHeight() / 2 - screenHeight / 2)
                    {
                        layoutParams.y = edgeMargin + getStatusBarHeight(context)
                                + dragView.getHeight() / 2 - screenHeight / 2;

                    } else {
                        if (savedY + (int) (event.getRawY() - touchStartY) >
                                screenHeight / 2 - dragView.getHeight() / 2 - edgeMargin)
                        {
                            layoutParams.y = screenHeight / 2 - dragView.getHeight() / 2 - edgeMargin;
                        } else {
                            layoutParams.y = savedY + (int) (event.getRawY() - touchStartY);
                        }
                    }
                }
                window.setAttributes(layoutParams);

                try {
                    if (dragView != null)
                    {
                        int location[] = new int[2];
                        dragView.getLocationOnScreen(location);

                        int y = location[1];

                        if (y <= dragView.getHeight() / 2)
                        {
                            atTopEdge = true;
                        }
                        else if (y + dragView.getHeight() / 2 >= screenHeight)
                        {
                            atBottomEdge = true;
                        }
                        else
                        {
                            atTopEdge = false;
                            atBottomEdge = false;

                        }
                    }
                } catch (IllegalArgumentException x) {
                    Log.e(TAG, "windowManager IllegalArgumentException ", x);
                }

                // This band is in absolute screen pixels of the finger; with the numbers above,
                // the finger must stay between 190 and 1870. Leaving the band sets outsideBounds.
                // The first move back inside clears it without moving the window, and the next
                // move applies the full travel since the press.
                if (event.getRawY() >
                        edgeMargin + getStatusBarHeight(context) + dragView.getHeight() / 2 &&
                        event.getRawY() < screenHeight - dragView.getHeight() / 2 - edgeMargin)

                {
                    if (!outsideBounds)
                    {
                        insideBounds = true;
                    }
                    else
                    {
                        outsideBounds = false;
                    }
                }
                else
                {
                    outsideBounds = true;
                }

                // Drag moves are consumed, so the view's own handler never sees them.
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores opacity but does not save the position.
                fadeIn();
                return false;

            default:
                return false;
        }
    }
    /**
     * onDown returns true so the detector keeps tracking the gesture; onFling fires only for
     * gestures it tracked from the down.
     */
    private final class SwipeGestureListener
            extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /**
         * The axis with more travel picks the direction, and both travel and speed must exceed 250
         * (pixels and pixels per second). A fling with dx -300, dy 100 and vx -800 counts as a
         * left swipe, while dx -200 is ignored. Any exception, such as a missing start event,
         * leaves result false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;
            try
            {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > 250 && Math.abs(velocityX) > 250)
                    {
                        if (diffX > 0)
                        {
                            onSwipeRight();
                        }
                        else
                        {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if (Math.abs(diffY) > 250 && Math.abs(velocityY) > 250)
                {
                    if (diffY > 0)
                    {
                        onSwipeDown();
                    }
                    else
                    {
                        onSwipeUp();
                    }
                    result = true;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeRight() {
        Log.d(TAG, "onSwipeRight: ");
    }

    /**
     * The activity shown sets a listener that calls finish, so a left fling closes the bubble.
     */
    public void onSwipeLeft() {
        Log.d(TAG, "onSwipeLeft: ");
        dismissListener.onDismiss();
    }

    /**
     * Swipe up, down and right only log or do nothing here; being public and non-final, they are
     * hooks a subclass can override.
     */
    public void onSwipeUp() {
        onSwipeUpComplete();
    }

    public void onSwipeDown() {
    }

    public void onSwipeUpComplete() {

    }

    /**
     * Animates the view's alpha property from start to end with an ObjectAnimator.
     */
    private void animateAlpha(float start, float end, int duration) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(dragView, "alpha", start, end);
        animation.setDuration(duration);
        animation.start();
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * apply writes asynchronously; PermissionOverlayActivity reads this key at its first layout to
     * restore the position.
     */
    private void saveWindowY(int y) {
        context.getSharedPreferences("dev_optin", Context.MODE_PRIVATE).edit().putInt("wic_loc_on_screen", y).apply();
    }

    /**
     * Both fades take 200 ms, between full and half opacity.
     */
    private void fadeOut() {
        animateAlpha(1f, 0.5f, 200);
    }


    private void fadeIn() {
        animateAlpha(0.5f, 1f, 200);
    }

    public interface DismissListener
    {
        void onDismiss();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is absent, which leaves the height at 0, so clamping then uses only edgeMargin.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }
}
