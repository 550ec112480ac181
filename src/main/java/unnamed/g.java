package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide 3 under short names, as the thumbnail adapters call it:
 * b(context) = Glide.with, a(path) = load, c() = centerCrop, b() = crossFade, a() = dontAnimate,
 * a(imageView) = into.
 */
public class g {
    private final RequestManager requestManager;

    private g(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static g b(Context context) {
        return new g(Glide.with(context));
    }

    public Request a(String path) {
        return new Request(requestManager.load(path));
    }

    public static class Request {
        private final DrawableRequestBuilder<String> builder;

        Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        public Request c() {
            builder.centerCrop();
            return this;
        }

        public Request b() {
            builder.crossFade();
            return this;
        }

        public Request a() {
            builder.dontAnimate();
            return this;
        }

        public void a(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
