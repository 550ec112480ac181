package unnamed;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * The animation Glide 3 hands to a target with a loaded resource (its GlideAnimation).
 */
public interface Transition<R> extends GlideAnimation<R> {
}
