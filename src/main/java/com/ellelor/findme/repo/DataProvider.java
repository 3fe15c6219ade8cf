/*
 * Static holder for the app's Retrofit client and Room database. init must run before anything
 * else is used: it builds the OkHttp and Retrofit stack, starts a dedicated db-thread and opens
 * the database. After that, getService hands out cached Retrofit proxies, and getScheduler runs Rx
 * work on the database thread.
 */
package com.ellelor.findme.repo;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.ellelor.findme.repo.database.SrDataBase;
import com.ellelor.findme.repo.converter.StringConverterFactory;
import com.ellelor.findme.repo.interceptor.HeaderInterceptor;
import com.ellelor.findme.repo.interceptor.HttpLogger;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataProvider {

    private static Retrofit retrofit;

    private static HandlerThread dbThread;
    private static SrDataBase database;

    /**
     * Holds one Retrofit proxy per service interface, created on the first request and returned
     * from then on.
     */
    private static Map<Class, Object> serviceCache = new HashMap<>();

    public static Looper getDbLooper() {
        return dbThread.getLooper();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> tClass) {
        T ret;
        if (serviceCache.containsKey(tClass)) {
            ret = (T) serviceCache.get(tClass);
        } else {
            T service = retrofit.create(tClass);
            serviceCache.put(tClass, service);
            ret = service;
        }
        return ret;
    }

    public static void init(Context appContext) {
        initRetrofit();
        initDatabase(appContext);
    }

    /**
     * Each call wraps the db-thread Looper in a new Scheduler; dbThread must have been started by
     * init, or getDbLooper throws a NullPointerException.
     */
    public static Scheduler getScheduler() {
        return AndroidSchedulers.from(getDbLooper());
    }

    private static void initDatabase(Context appContext) {
        dbThread = new HandlerThread("db-thread");
        dbThread.start();
        // allowMainThreadQueries lets DAO calls run on any thread, and
        // fallbackToDestructiveMigration drops and recreates the tables when no migration exists
        // for a schema version change.
        database = Room.databaseBuilder(appContext, SrDataBase.class, "find_me.db").allowMainThreadQueries().fallbackToDestructiveMigration().build();
    }

    public static SrDataBase getDatabase() {
        return database;
    }

    /**
     * quitSafely lets messages that are already due run before the looper stops.
     */
    public static void quitDbThread() {
        dbThread.quitSafely();
    }

    private static void initRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        builder.addInterceptor(new HeaderInterceptor());
        builder.addInterceptor(new HttpLogger().setLevel(HttpLogger.Level.NONE));

        // The base URL can be overridden with the findme.server system property.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("findme.server", "https://service.example/"))
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(StringConverterFactory.create())
                .build();
    }
}
