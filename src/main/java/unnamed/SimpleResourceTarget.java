package unnamed;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Glide 3's SimpleTarget whose callback takes a Transition.
 */
public abstract class SimpleResourceTarget<Z> extends SimpleTarget<Z> {

    public abstract void onResourceReady(Z resource, Transition<? super Z> transition);

    @Override
    public void onResourceReady(Z resource, final GlideAnimation<? super Z> glideAnimation) {
        onResourceReady(resource, glideAnimation == null ? null : new Transition<Z>() {
            @Override
            public boolean animate(Z current, ViewAdapter adapter) {
                return ((GlideAnimation<Z>) glideAnimation).animate(current, adapter);
            }
        });
    }
}
