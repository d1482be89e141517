/*
 * Landing page. It reads the PackageInfo of the app's own package, puts the uid, process name,
 * package name and versionName into the Velocity context, and renders the "index" template. If the
 * lookup fails, the template is rendered with those keys missing.
 */
package com.zenvimex.androidremotedebug.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.dalnorel.www.http.HttpRequest;

import org.apache.velocity.VelocityContext;

/*
 * IndexController
 */
public class IndexController extends BaseController {
    public IndexController(Context context, HttpRequest request) {
        super(context, request);
    }

    @Override
    protected byte[] onGet(HttpRequest request) {

        VelocityContext velocityContext = new VelocityContext();
        try {
            // Flags 0 request only the basic package info, which is all that is used below.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            velocityContext.put("uid", info.applicationInfo.uid);
            velocityContext.put("process_name", info.applicationInfo.processName);
            velocityContext.put("package", info.packageName);
            velocityContext.put("code_version", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return renderTemplate("index", velocityContext);
    }

    /**
     * POST returns an empty body.
     */
    @Override
    protected byte[] onPost(HttpRequest request) {
        return new byte[0];
    }
}
