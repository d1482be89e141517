/*
 * Serves files from the "www" asset folder. The worker selects it only after the asset has opened,
 * and GET returns that asset's bytes.
 */
package com.zenvimex.androidremotedebug.controller;

import android.content.Context;

import de.dalnorel.www.http.HttpRequest;

import java.io.IOException;

/*
 * StaticController
 *
 * Static files server controller
 */
public class StaticController extends BaseController {
    public StaticController(Context context, HttpRequest request) {
        super(context, request);
    }

    @Override
    protected byte[] onGet(HttpRequest request) throws IOException {
        // "/app.js" is read from "www/app.js"; the URI must start with "/".
        return readAssetFile(request.getRequestUri()).toByteArray();
    }

    @Override
    protected byte[] onPost(HttpRequest request) {
        return new byte[0];
    }
}
