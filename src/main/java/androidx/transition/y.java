package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Builds a translation animation. Its listener puts back the translation the view had before,
 * whenever the animation pauses or c is invoked.
 */
class y {

    //Creates an animator used for position adjustments
    static Animator a(View view, w transitionValues, int viewPosX, int viewPosY, float x, float y, float xEndTranslation, float yEndTranslation, TimeInterpolator interpolator, Transition transition) {
        float xTranslationPrevious = view.getTranslationX();
        float yTranslationPrevious = view.getTranslationY();

        //View placement prior to an ending animation
        int[] position = (int[]) transitionValues.b.getTag(R.id.transition_position);

        //Apply placement prior to an ending animation
        if (position != null) {
            // A position stored by a cancelled run overrides x and y and is turned back into a
            // translation. Example: position[0] 150, viewPosX 100, previous translation 10 gives x
            // 60.
            x = position[0] - viewPosX + xTranslationPrevious;
            y = position[1] - viewPosY + yTranslationPrevious;
        }

        //Position at which the animation starts
        int startX = viewPosX + Math.round(x - xTranslationPrevious);
        // With the numbers above, startX is 100 + round(60 - 10) = 150. startY follows the same
        // rule.
        int startY = viewPosY + Math.round(y - yTranslationPrevious);
        // The start translation is applied before the equality check, so the view sits at it even
        // when no animator is returned.
        view.setTranslationX(x);
        view.setTranslationY(y);

        //Animator not needed if start position and end position are the same
        if (x == xEndTranslation && y == yEndTranslation) {
            // Callers get null instead of a zero-length animator and must check for it.
            return null;
        }

        //Create an Animator to move the view to the end position
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x, xEndTranslation),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y, yEndTranslation));

        //Listener set on an animator that resets and moves values to the correct destinations
        a listener = new a(view, transitionValues.b, startX, startY, xTranslationPrevious, yTranslationPrevious);
        // One listener object serves as both the Transition.f and the animator listener, so both
        // sets of callbacks share its state.
        transition.a(listener);
        anim.addListener(listener);
        androidx.transition.a.a(anim,listener);

        anim.setInterpolator(interpolator);
        return anim;
    }

    private static class a extends AnimatorListenerAdapter implements Transition.f {

        private final View b;
        private final View a;
        private final float h;
        private final float i;
        private final int c;
        private final int d;
        private int[] e;
        private float f;
        private float g;

        a(View view, View tagView, int startX, int startY, float endX, float endY) {
            this.b = view;
            this.a = tagView;
            // This runs after the start translation is applied, so the current translation is x.
            // Example: startX 150 with translation 60 gives c 90.
            c = startX - Math.round(view.getTranslationX());
            d = startY - Math.round(view.getTranslationY());
            h = endX;
            i = endY;
            // A stored position is consumed and cleared from the tag here. Its array is reused if
            // this animation is cancelled.
            e = (int[]) tagView.getTag(R.id.transition_position);
            if (e != null) {
                tagView.setTag(R.id.transition_position, null);
            }
        }

        @Override
        public void a(Transition transition) {
        }

        @Override
        public void b(Transition transition) {
        }

        @Override
        public void c(Transition transition) {
            // Reset the view translation and stop listening to the transition
            b.setTranslationX(h);
            b.setTranslationY(i);
            transition.Z(this);
        }

        @Override
        public void d(Transition transition) {
        }

        @Override
        public void e(Transition transition) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (e == null) {
                e = new int[2];
            }
            // With c 90 and translation 30 at cancel, e[0] is 120, which y.a later reads back as
            // the start position.
            e[0] = Math.round(c + b.getTranslationX());
            e[1] = Math.round(d + b.getTranslationY());
            a.setTag(R.id.transition_position, e);
        }

        @Override
        public void onAnimationPause(Animator animation) {
            //Store the current translation and restore the original translation while paused
            //The onAnimationResume method puts the stored translation back
            f = b.getTranslationX();
            g = b.getTranslationY();

            b.setTranslationX(h);
            b.setTranslationY(i);
        }

        @Override
        public void onAnimationResume(Animator animation) {
            b.setTranslationX(f);
            b.setTranslationY(g);
        }
    }
}
