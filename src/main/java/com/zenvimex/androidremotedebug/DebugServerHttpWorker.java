/*
 * Turns one HTTP request into a response by picking a controller from the first segment of the
 * request URI. handleRequest builds the response shell (Server header, the request's HTTP version)
 * and asks getController for a controller. If one is found, the status is 200 and the body comes
 * from the controller's getResponseEntity. If none is found, the status is 404. Names not in the
 * controllers map fall back to an asset under "www", served by StaticController. Any IOException
 * on the way, such as a missing asset or file, also becomes a 404.
 */
package com.zenvimex.androidremotedebug;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.zenvimex.androidremotedebug.controller.BaseController;
import com.zenvimex.androidremotedebug.controller.DbController;
import com.zenvimex.androidremotedebug.controller.FilesController;
import com.zenvimex.androidremotedebug.controller.IndexController;
import com.zenvimex.androidremotedebug.controller.PreferencesController;
import com.zenvimex.androidremotedebug.controller.StaticController;

import de.dalnorel.www.http.HttpRequest;
import de.dalnorel.www.http.HttpResponse;
import de.dalnorel.www.http.HttpStatusCode;
import de.dalnorel.www.http.impl.BasicHttpResponse;
import de.dalnorel.www.server.HttpServer;
import de.dalnorel.www.server.impl.BasicHttpWorker;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.net.URLConnection;
import java.util.HashMap;

/*
    * DebugServerHttpWorker
    *
    * Used to handle HTTP requests, overrides handleRequest method to handle requests and response to
    * these requests.
    *
    * Velocity templates are used for all the html.
    *
    */
public class DebugServerHttpWorker extends BasicHttpWorker {

    /**
     * Application context from DebugService, handed to every controller this worker creates.
     */
    private final Context context;
    private static final String TAG = "BasicHttpWorker";
    /**
     * Shared by all workers and keyed by the first URI segment. The controllers are built by
     * reflection, so each class here needs a public (Context, HttpRequest) constructor.
     */
    static HashMap<String, Class<? extends BaseController>> controllers = new HashMap<String, Class<? extends
            BaseController>>();


    static {
        controllers.put("index", IndexController.class);
        controllers.put("files", FilesController.class);
        controllers.put("prefs", PreferencesController.class);
        controllers.put("db", DbController.class);
    }

    public DebugServerHttpWorker(Context context, Socket socket, HttpServer server) {
        super(socket, server);
        this.context = context;
    }

    @Override
    protected HttpResponse handleRequest(HttpRequest request) {
        BasicHttpResponse response = new BasicHttpResponse();
        response.setHeaders(new HashMap<String, String>());
        response.getHeaders().put("Server", server.getServerSignature());
        response.setVersion(request.getHttpVersion());

        try {
            BaseController controller = getController(request);

            if (controller != null) {
                response.setStatusCode(HttpStatusCode.OK);
                response.setEntity(controller.getResponseEntity());
                // A URI like "/db/main/users" has no extension to guess from, so the body bytes
                // are sniffed instead; if both guesses fail, the header value stays null.
                String contentType = URLConnection.guessContentTypeFromName(request.getRequestUri());
                if (contentType == null) contentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(response.getEntity()));
                response.getHeaders().put("Content-Type", contentType);
            } else {
                // Reached when the reflective construction in getController failed and left the
                // controller null.
                response.setStatusCode(HttpStatusCode.NOT_FOUND);
            }

        } catch (IOException e) {
            // Covers a missing asset in getController and I/O failures inside a controller, such
            // as a FileNotFoundException from FilesController.
            response.setStatusCode(HttpStatusCode.NOT_FOUND);
        }

        return response;
    }

    /**
     * Returns controller instance by request uri
     *
     * @param request HttpRequest
     * @return ControllerInstance
     * @throws IOException
     */
    private BaseController getController(HttpRequest request) throws IOException {
        final String requestUri = request.getRequestUri();
        BaseController controller = null;
        // "/db/main/users" splits to ["", "db", "main", "users"], giving "db". "/" splits to an
        // empty array, so the name stays "index". "/app.js" gives "app.js", which is not in the
        // map and goes to the asset branch.
        String[] paths = requestUri.split("/");
        String controllerName = "index";
        if (paths.length > 1) controllerName = paths[1];
        Class<? extends BaseController> controllerClass = controllers.get(controllerName);

        if (controllerClass != null) {
            try {
                // Reflection failures are only printed; the controller stays null and
                // handleRequest answers 404.
                Constructor<? extends BaseController> constructor = controllerClass.getConstructor(Context.class, HttpRequest.class);
                controller = constructor.newInstance(context, request);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        } else {
            // Asset path is "www" plus the raw URI, e.g. "/app.js" becomes "www/app.js". A missing
            // asset makes openFd throw, and handleRequest turns that into a 404.
            final AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("www" + requestUri);
            FileDescriptor fd = assetFileDescriptor.getFileDescriptor();
            if (fd.valid()) {
                // The descriptor serves only as an existence check and is closed below;
                // StaticController opens the asset again to read it.
                controller = new StaticController(context, request);
            }
            assetFileDescriptor.close();
        }

        return controller;
    }
}
