package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

/**
 * Glide 3 under short names, as the picture cast screen calls it:
 * a(context) = Glide.with, a(path) = load, h() = asBitmap, a(target) = into.
 */
public class ImageManager {
    private final RequestManager requestManager;

    private ImageManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageManager a(Context context) {
        return new ImageManager(Glide.with(context));
    }

    public Request a(String path) {
        return new Request(requestManager.load(path));
    }

    public static class Request {
        private final DrawableTypeRequest<String> request;

        Request(DrawableTypeRequest<String> request) {
            this.request = request;
        }

        public BitmapRequest h() {
            return new BitmapRequest(request.asBitmap());
        }
    }

    public static class BitmapRequest {
        private final BitmapTypeRequest<String> request;

        BitmapRequest(BitmapTypeRequest<String> request) {
            this.request = request;
        }

        public <T extends Target<Bitmap>> T a(T target) {
            return request.into(target);
        }
    }
}
