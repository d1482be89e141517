/*
 * Base class for all controllers. getResponseEntity sends GET requests to onGet and POST requests
 * to onPost. Any other method gets an empty body while the worker still answers 200. The helpers
 * read "www" assets or raw resources fully into memory. renderTemplate loads a raw resource by
 * name and evaluates it with Velocity, which DebugService.onCreate has already initialised.
 */
package com.zenvimex.androidremotedebug.controller;

import android.content.Context;
import android.text.TextUtils;

import de.dalnorel.www.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/*
 * Base Controller
 * Helps with the template rendering
 */
public abstract class BaseController {
    protected final Context context;
    protected HttpRequest request;
    /**
     * Joined to file names without a separator, so names must start with "/": "/css/a.css" becomes
     * "www/css/a.css".
     */
    private final String ROOT_DIR = "www";

    public BaseController(Context context, HttpRequest request) {
        this.context = context;
        this.request = request;
    }

    public byte[] getResponseEntity() throws IOException {
        // Stays empty for methods other than GET and POST.
        byte[] result = new byte[0];
        switch (request.getHttpMethod()) {
            case GET:
                result = onGet(request);
                break;
            case POST:
                result = onPost(request);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Read asset file
     *
     * @param fileName relative path to the asset
     * @return ByteArrayOutputStream
     * @throws IOException
     */
    protected ByteArrayOutputStream readAssetFile(String fileName) throws IOException {
        ByteArrayOutputStream result = null;
        // A null or empty name returns null without opening anything.
        if (!TextUtils.isEmpty(fileName)) {
            InputStream inputStream = context.getAssets().open(ROOT_DIR + fileName);
            result = readInputStream(inputStream);
        }
        return result;
    }

    /**
     * Read raw resource file
     *
     * @param fileName name of the raw resource
     * @return ByteArrayOutputStream
     * @throws IOException
     */
    protected ByteArrayOutputStream readResFile(String fileName) throws IOException {
        // Looks up "raw/<name>" in the app's own package. getIdentifier returns 0 for an unknown
        // name, and openRawResource then throws Resources.NotFoundException; renderTemplate
        // catches that.
        int resourceId = context.getResources().getIdentifier("raw/" + fileName, null, context.getPackageName());
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        return readInputStream(inputStream);
    }

    private String readTemplate(String fileName) throws IOException {
        String result = null;
        if (!TextUtils.isEmpty(fileName)) {
            // Converts the bytes with the platform default charset.
            result = readResFile(fileName).toString();
        }
        return result;
    }

    /**
     * Reading InputStream into ByteArrayOutputStream
     *
     * @param inputStream InputStream
     * @return ByteArrayOutputStream
     * @throws IOException
     */
    protected ByteArrayOutputStream readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = null;
        if (inputStream != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads one byte at a time until -1, so the whole content ends up in memory; the
            // stream is closed once the end is reached.
            int single = inputStream.read();
            while (single != -1) {
                byteArrayOutputStream.write(single);
                single = inputStream.read();
            }
            inputStream.close();
            result = byteArrayOutputStream;
        }
        return result;
    }

    /**
     * Render template method
     *
     * @param fileName        String template raw resource name
     * @param velocityContext VelocityContetxt (can be null)
     * @return Rendered template
     */
    public byte[] renderTemplate(String fileName, VelocityContext velocityContext) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            StringWriter stringWriter = new StringWriter();
            String templateString = readTemplate(fileName);
            if (!TextUtils.isEmpty(templateString)) {
                // An empty or missing template skips evaluation, and the result is an empty body.
                Velocity.evaluate(velocityContext, stringWriter, "", templateString);
                stringBuilder.append(stringWriter.toString());
            }
        } catch (Exception e) {

            // Any failure, such as a missing resource or a template syntax error, becomes the page
            // text itself rather than an error status.
            stringBuilder.append(e.toString());
        }
        return stringBuilder.toString().getBytes();
    }

    /**
     * Render template method
     *
     * @param fileName        String template raw resource name
     * @return Rendered template
     */
    public byte[] renderTemplate(String fileName) {
        return renderTemplate(fileName, null);
    }

    /**
     * Controller method for GET requests
     *
     * @return response byte array
     */
    protected abstract byte[] onGet(HttpRequest request) throws IOException;

    /**
     * Controller method for POST requests
     *
     * @return response byte array
     */
    protected abstract byte[] onPost(HttpRequest request);
}
