/*
 * Browses the app's private data directory. The part of the URI after "/files" is resolved under
 * dataDir. A directory is rendered as a listing through the "files" template. Anything else is
 * returned as raw bytes. A ".." segment is rejected with FileNotFoundException, which the worker
 * turns into a 404.
 */
package com.zenvimex.androidremotedebug.controller;

import android.content.Context;
import android.text.TextUtils;

import de.dalnorel.www.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.velocity.VelocityContext;

/*
 * FilesController
 */
public class FilesController extends BaseController {
    public FilesController(Context context, HttpRequest request) {
        super(context, request);
    }

    @Override
    protected byte[] onGet(HttpRequest request) throws IOException {
        String requestUri = request.getRequestUri();
        // "/files/shared_prefs/a.xml" becomes "shared_prefs/a.xml", and "/files" becomes "", which
        // points at dataDir itself.
        String currentFile = requestUri.replaceFirst("/files", "").replaceFirst("/", "");

        byte[] result;

        if (hasParentSegment(currentFile)) {
            // Rejects paths such as "a/../../x" before any file is touched.
            throw new FileNotFoundException(currentFile);
        }

        File file = new File(context.getApplicationInfo().dataDir + "/" + currentFile);
        if (file.isDirectory()) {
            String[] list = file.list();
            VelocityContext velocityContext = new VelocityContext();
            String prefix = "files";
            // The prefix becomes e.g. "files/shared_prefs" so the template can build links
            // relative to the current directory.
            if (!TextUtils.isEmpty(currentFile)) prefix = prefix.concat("/" + currentFile);
            velocityContext.put("prefix", prefix);
            velocityContext.put("list", list);
            result = renderTemplate("files", velocityContext);
        } else {
            // A path that does not exist is not a directory, so FileInputStream throws
            // FileNotFoundException and the worker answers 404.
            result = readFile(file).toByteArray();
        }

        return result;
    }

    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    protected ByteArrayOutputStream readFile(File file) throws IOException {
        ByteArrayOutputStream result = null;
        if (!TextUtils.isEmpty(file.getAbsolutePath())) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            InputStream inputStream = new FileInputStream(file);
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

    @Override
    protected byte[] onPost(HttpRequest request) {
        return new byte[0];
    }
}
