/*
 * Serves media files from the device's external storage over HTTP. NanoHTTPD hands each request to
 * serve, which passes it to dispatcher. dispatcher uses the request URI directly as an absolute
 * filesystem path. It opens the file only when isInsideExternalStorage places its canonical path
 * under the storage root and the name ends in .jpg, .png, .mp4 or .mp3, and the MIME type is
 * chosen from that suffix. Every other request, and any file that cannot be opened, gets a 404
 * whose body is "error".
 */
package com.seltetra.httpserver;

import android.os.Environment;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Server extends NanoHTTPD {
    public Server(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response = null;
        try {
            response = dispatcher(session);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null here means dispatcher matched no rule, or opening the file threw, for example
        // because it does not exist.
        if (response == null) {
            return new Response(Response.Status.NOT_FOUND, "text/html", "error");
        }

        return response;
    }

    private Response dispatcher(IHTTPSession session) throws FileNotFoundException {
        Response response = null;
        String uri = session.getUri();
        // The suffix match is case sensitive, so a name ending in ".JPG" matches no branch and
        // becomes a 404.
        if (isInsideExternalStorage(uri) && (uri.endsWith(".jpg") || uri.endsWith(".png"))) {
            FileInputStream fileInputStream = new FileInputStream(uri);
            response = new Response(Response.Status.OK, uri.endsWith(".png") ? "image/png" : "image/jpeg", fileInputStream);
        } else if (isInsideExternalStorage(uri) && uri.endsWith(".mp4")) {
            FileInputStream fileInputStream = new FileInputStream(uri);
            response = new Response(Response.Status.OK, "video/mp4", fileInputStream);
        } else if (isInsideExternalStorage(uri) && uri.endsWith(".mp3")) {
            response = new Response(Response.Status.OK, "audio/mpeg", new FileInputStream(uri));
        }

        return response;
    }

    private static boolean isInsideExternalStorage(String uri) {
        try {
            String base = Environment.getExternalStorageDirectory().getCanonicalPath();
            String path = new File(uri).getCanonicalPath();
            // Both paths are canonical, so ".." is resolved first: "/base/../x.mp3" is compared as
            // "/x.mp3" and fails. Adding the separator stops a sibling such as "/base2" from
            // passing the prefix test.
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
