/*
 * Loads the What's New entries from a JSON asset and hands the parsed list to the callback given
 * at construction. The constructor passes the executor, main thread and callback to BaseInteractor
 * and builds a Gson with WhatIsNewDeserializer registered for WhatIsNewItem, so run() parses in
 * one call and reports through onSuccess or onError.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.quadadex.coachjournal.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.interactors.BaseInteractor;

public class WhatIsNewInteractor extends BaseInteractor<List<WhatIsNewItem>> {

    // MEMBERS ---------------------------------------------------------------------------------------------------------
    private final Context mContext;
    private final Gson mGson;
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * WhatIsNewItem objects through the deserializer instead of plain maps.
     */
    private Type mTypeToken = new TypeToken<List<WhatIsNewItem>>() {
    }.getType();

    // CONSTRUCTOR -----------------------------------------------------------------------------------------------------
    public WhatIsNewInteractor(@NonNull Context context,
                               @NonNull Executor threadExecutor,
                               @NonNull MainThread mainThread,
                               @NonNull BaseInteractor.Callback<List<WhatIsNewItem>> presenterCallback) {
        super(threadExecutor, mainThread, presenterCallback);
        mContext = context;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(WhatIsNewItem.class, new WhatIsNewDeserializer());
        mGson = gsonBuilder.create();
    }

    // INTERACTOR ------------------------------------------------------------------------------------------------------
    @Override
    public void run() {
        AssetManager assetManager = mContext.getAssets();
        // The asset file name comes from a string resource, not from a constant in code. The
        // stream, and with it the reader on it, is closed on every path.
        try (InputStream input = assetManager.open(mContext.getString(R.string.what_is_new))) {
            // Expects the asset's top level to be a JSON array; each element goes through
            // WhatIsNewDeserializer.
            List<WhatIsNewItem> data = mGson.fromJson(new JsonReader(new InputStreamReader(input)), mTypeToken);

            onSuccess(data);
        } catch (IOException e) {
            e.printStackTrace();
            onError();
        }
    }
}
