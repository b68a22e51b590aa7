package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import java.util.HashMap;

/**
 * Singleton for managing ToolTips.
 * To use a tooltip, call {@link ToolTipManager#showToolTips(Activity)} when you have access to an Activity.
 *
 * Note: ToolTips are only shown when the application component API allows them.
 */
public class ToolTipManager {

    /**
     * Created eagerly, so the enabled flags and cached positions last for the whole process and
     * are shared by every activity.
     */
    private static ToolTipManager instance = new ToolTipManager();

    /**
     * toolTips, toolTipEnabled and the names from getToolTipNames are parallel arrays. Entry i of
     * each describes the same tooltip, so all three must keep the same length and order.
     */
    private ToolTip[] toolTips = { new WebSessionManagerToolTip() };

    /**
     * All tooltips start disabled, so showToolTips shows nothing until setToolTipEnabled turns one
     * on.
     */
    private boolean[] toolTipEnabled = { false };

    /**
     * Holds one position per view class, so every instance of a class reopens where any of them
     * was last dragged.
     */
    private HashMap<Class<? extends ToolTipView>, Point> positions = new HashMap<Class<? extends ToolTipView>, Point>();

    private ToolTipManager() {

    }

    /**
     * Shows a ToolTipView on top of the content of the activity provided.
     * @param activity The activity to show a ToolTip on top of.
     * @param toolTipView The view to show on top of the activity content.
     */
    private static void showToolTipView(Activity activity, ToolTipView toolTipView) {
        // The search starts from the parent of the content view. The content view itself is never
        // chosen, even when it is a FrameLayout.
        View decorView = activity.findViewById(android.R.id.content);

        FrameLayout frameLayout = findFrameLayout(decorView);

        // With no FrameLayout ancestor the view is dropped without notice and initViews never
        // runs.
        if (frameLayout != null) {
            frameLayout.addView(toolTipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // setElevation takes pixels. Together with bringToFront it keeps the tooltip drawn
            // above its sibling content.
            toolTipView.setElevation(24);
            toolTipView.bringToFront();
            // Runs only after the view has been added to the frame.
            toolTipView.initViews();
        }
    }

    /**
     * Shows all enabled ToolTips for a given activity.
     * @param activity the activity to show the ToolTips on.
     */
    public static void showToolTips(Activity activity){
        // A missing component API does not block tooltips; only an explicit false from
        // areToolTipsEnabled does.
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if( componentAPI != null && !componentAPI.areToolTipsEnabled()){
            return;
        }
        // Loop through ToolTips and show them
        for( int i = 0; i < instance.toolTips.length; i++){
            if( instance.toolTipEnabled[i] ){
                // A new view is created on every call, so calling this twice for one activity
                // stacks two copies.
                ToolTipView toolTipView = instance.toolTips[i].createView(activity);
                if( toolTipView != null) {
                    showToolTipView(activity, toolTipView);
                }
            }
        }
    }

    /**
     * Utility for finding the FrameLayout container for a view.
     * @param view The view to check - its parents are checked recursively.
     * @return Returns the closest FrameLayout parent, or null if no frame layout above this view could be found.
     */
    private static FrameLayout findFrameLayout(View view){
        // Stops at the first parent that is not a View, such as the view root, and then returns
        // null.
        if( view != null && view.getParent() != null && view.getParent() instanceof View ) {
            View parent = (View)view.getParent();
            if( parent instanceof FrameLayout ) { return (FrameLayout)parent; }
            else { return findFrameLayout(parent); }
        }
        return null;
    }

    /**
     * The base class for a ToolTipView, which is shown on top of an activity's content
     * and can be dragged by the user.
     */
    public static abstract class ToolTipView extends FrameLayout implements LifecycleObserver {

        float offsetX, offsetY;

        public ToolTipView(Context context) {
            super(context);

            // Without a LifecycleOwner context the resume and destroy callbacks never run, so
            // neither the restore nor any subclass cleanup happens through them.
            if( context instanceof LifecycleOwner ){
                ((LifecycleOwner)context).getLifecycle().addObserver(this);
            }
        }

        /**
         * Called when the view is to be initialized.
         */
        abstract void initViews();

        /**
         * Set the view position.
         * @param x the desired raw x position.
         * @param y the desired raw y position.
         */
        private void setPosition(float x, float y){
            // A zero-duration animation moves the view to the absolute x/y at once.
            animate().x(x).y(y).setDuration(0).start();
        }

        /**
         * Restore the previous view position (if available)
         */
        private void restorePosition(){
            // If this view has been moved by the user before, restore its last position
            Point previousPosition = instance.positions.get(this.getClass());
            if( previousPosition != null ){
                setPosition(previousPosition.x, previousPosition.y);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float newX, newY;

            // Returning true for ACTION_DOWN is what makes the view receive the following moves.
            // Other actions return false and are passed on.
            switch (event.getAction()) {
                // This call is needed before we can drag so that we know where the view actually is
                // Once we have this we can drag
                case MotionEvent.ACTION_DOWN:
                    // The offset is the view position minus the finger position. For example, view
                    // x 100 and raw x 150 give -50, and a move to raw x 200 then puts the view at
                    // 150.
                    offsetX = getX() - event.getRawX();
                    offsetY = getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    newX = event.getRawX() + offsetX;
                    newY = event.getRawY() + offsetY;

                    // Update the view position
                    setPosition(newX, newY);

                    // Cache the position
                    instance.positions.remove(this.getClass());
                    // Stored as whole pixels, so 150.7 is restored as 150.
                    instance.positions.put(this.getClass(), new Point((int) newX, (int) newY));

                    break;

                default:
                    return false;
            }
            return true;
        }

        /**
         * Called when the lifecycle owner is destroyed.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestory(){

        }

        /**
         * Called when the lifecycle owner resumes; restores the last position.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void startCamera(){
            // Reapplies the shared cached position on every resume, which picks up drags made on
            // other screens.
            restorePosition();
        }

        /**
         * Sets the layout of the ToolTipView.
         * @param resourceID The layout resource ID.
         */
        protected void setLayout(int resourceID){
             LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             // Inflated without a root, so the layout's own root params are ignored and replaced
             // with wrap-content below.
             View vgView = layoutInflater.inflate(resourceID, null, false);

            this.addView(vgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Runs inside the subclass constructor, so a cached position is applied before the
            // view is added to any frame.
            restorePosition();
        }
    }

    /**
     * Interface for ToolTips, a ToolTip has the ability to create a view when requested.
     */
    public interface ToolTip {
        /**
         * Requests that the ToolTip creates a view.
         * @param context The context to use when creating the view.
         * @return The created view.
         */
        ToolTipView createView(Context context);
    }

    /**
     * @return Returns the boolean enabled status of all ToolTips.
     */
    public static boolean[] getToolTipEnabled(){
        // The live array is returned, not a copy; writing to it changes which tooltips show.
        return instance.toolTipEnabled;
    }

    /**
     * @return Returns the names of all ToolTips.
     */
    public static CharSequence[] getToolTipNames(){
        // Must stay in the same order and length as toolTips.
        return new CharSequence[] { "Web Session Manager" };
    }

    /**
     * Allows the setting of the enabled status of a given ToolTip.
     * @param toolTipIndex The index of the ToolTip as would be returned by {@link ToolTipManager#getToolTipNames()}
     * @param enabled The desired enabled status.
     */
    public static void setToolTipEnabled(int toolTipIndex, boolean enabled){
        // Takes effect on the next showToolTips; views already shown stay. An index outside the
        // arrays throws ArrayIndexOutOfBoundsException.
        instance.toolTipEnabled[toolTipIndex] = enabled;
    }

}
