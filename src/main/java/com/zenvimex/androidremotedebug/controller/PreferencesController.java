/*
 * Shows the app's default SharedPreferences. The constructor resolves the default preferences for
 * the given context. GET passes the getAll map to the "prefs" template as prefsMap. POST echoes
 * the request body back unchanged.
 */
package com.zenvimex.androidremotedebug.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.dalnorel.www.http.HttpRequest;

import java.io.IOException;
import java.util.Map;

import org.apache.velocity.VelocityContext;

/*
 * PreferencesController
 */
public class PreferencesController extends BaseController {

    private final SharedPreferences defaultSharedPreferences;

    public PreferencesController(Context context, HttpRequest request) {
        super(context, request);
        this.defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    protected byte[] onGet(HttpRequest request) throws IOException {
        // Holds every stored key with values of mixed types, such as String, Integer or Boolean.
        final Map<String, ?> all = defaultSharedPreferences.getAll();
        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("prefsMap", all);
        return renderTemplate("prefs", velocityContext);
    }

    @Override
    protected byte[] onPost(HttpRequest request) {
        // Returns the posted body as the response, with no change to any preference.
        return request.getEntity();

    }
}
