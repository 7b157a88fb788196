/*
 * Keeps pools of JavaScriptEnvironment instances, keyed by Context, so WebViews are created and
 * loading before anyone needs them. initialize must be called first: it creates the static shared
 * pool with two environments for the given context and records that context as the fallback.
 * acquire hands out a free environment, renamed, or a new one if none is free. release closes the
 * environment and puts a fresh unassigned one into the free list, so a released WebView is never
 * handed out again.
 */
package com.dorvomex.sdk.javascriptintegration;

import app.store.StringUtils;
import android.content.Context;

import com.dorvomex.sdk.configuration.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JavaScriptEnvironmentPool {

    /**
     * Per-context bookkeeping: free holds environments waiting to be handed out, and inUse holds
     * those handed out and not yet released.
     */
    public static class PoolForContext {
        public List<JavaScriptEnvironment> free = new ArrayList<>();
        public List<JavaScriptEnvironment> inUse = new ArrayList<>();

        public Context context;

        /**
         * Each pre-created environment starts its WebView setup and page load right away.
         */
        public PoolForContext(Context context, int instances) {
            this.context = context;
            for (int i = 0; i < instances; ++i) {
                free.add(new JavaScriptEnvironment(context, "unassigned"));
            }
        }

        private void reportStatistics() {

            ArrayList<String> poolNames = new ArrayList<>();
            for (JavaScriptEnvironment javaScriptEnvironment : inUse) {
                poolNames.add(javaScriptEnvironment.getName());
            }
            Logger.debug("pooling", StringUtils.newBuilder("free: ").append(free.size()).append(" inUse: ").append
            (inUse.size()).
                    append(" ").append(poolNames)
                            .toString());
        }

        /**
         * Takes the oldest free environment; when none is free, a new one is created for this
         * pool's context. Either way it is tracked in inUse.
         */
        public JavaScriptEnvironment acquireJavaScriptEnvironment(String name) {
            JavaScriptEnvironment result = null;

            if (free.size() > 0) {
                result = free.remove(0);
                result.setName(name);
            }
            else {
                result = new JavaScriptEnvironment(context, name);
            }

            inUse.add(result);

            reportStatistics();

            return result;
        }

        /**
         * Closes every environment, free or in use, and empties both lists; a later acquire
         * creates new ones.
         */
        public void closeAll() {
            for (JavaScriptEnvironment javaScriptEnvironment : free) {
                javaScriptEnvironment.close();
            }
            for (JavaScriptEnvironment javaScriptEnvironment : inUse) {
                javaScriptEnvironment.close();
            }
            free.clear();
            inUse.clear();
        }

        /**
         * Closes the released environment and adds a new one in its place. Starting from 2 free,
         * acquiring three (the third one new) and releasing all three leaves 3 free. Unknown or
         * repeated releases only log a warning.
         */
        public void releaseJavaScriptEnvironment(JavaScriptEnvironment javaScriptEnvironment) {

            if (inUse.contains(javaScriptEnvironment)) {
                javaScriptEnvironment.close();

                inUse.remove(javaScriptEnvironment);

                free.add(new JavaScriptEnvironment(context, "unassigned"));
            }
            else {
                Logger.warning("pooling", StringUtils.newBuilder("Releasing already-released JavaScriptEnvironment: '").append(javaScriptEnvironment.getName()).append("'").toString());
            }

            reportStatistics();
        }
    }

    public static JavaScriptEnvironmentPool shared;
    public static Context applicationContext;

    /**
     * The constructor registers only one context, so acquires for any other context fall back to
     * the applicationContext pool.
     */
    public HashMap<Context, PoolForContext> pools;

    public static void initialize(Context context) {
        applicationContext = context;
        shared = new JavaScriptEnvironmentPool(context, 2);
    }

    public JavaScriptEnvironmentPool(Context context, int size) {
        pools = new HashMap<>();
        pools.put(context, new PoolForContext(context, size));
    }

    public static JavaScriptEnvironment acquire(Context context, String name) {
        return shared.acquireJavaScriptEnvironment(context, name);
    }

    public static JavaScriptEnvironment acquire(String name) {
        return acquire(applicationContext, name);
    }

    /**
     * Environments acquired through the fallback are created with that pool's context, so release
     * later finds the same pool.
     */
    private JavaScriptEnvironment acquireJavaScriptEnvironment(Context context, String name) {
        PoolForContext pool = shared.pools.get(context);
        if (pool == null) {
            pool = shared.pools.get(applicationContext);
        }
        return pool.acquireJavaScriptEnvironment(name);
    }

    private void closeAll() {
        for (PoolForContext pool : pools.values()) {
            pool.closeAll();
        }
        pools.clear();
    }

    private void closeAll(Context context) {
        shared.pools.get(context).closeAll();
    }

    public static void release(JavaScriptEnvironment javaScriptEnvironment) {
        shared.releaseJavaScriptEnvironment(javaScriptEnvironment);
    }

    private void releaseJavaScriptEnvironment(JavaScriptEnvironment javaScriptEnvironment) {
        // Looks up the pool through the context the environment was created with, not the context
        // passed to acquire.
        Context context = javaScriptEnvironment.context;
        shared.pools.get(context).releaseJavaScriptEnvironment(javaScriptEnvironment);
    }
}
