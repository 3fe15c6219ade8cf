package com.ellelor.findme.repo;

import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.converter.StringConverterFactory;
import com.ellelor.findme.repo.interceptor.HttpLogger;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.util.Md5Utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit set up as DataProvider.initRetrofit sets it up, pointed at the stand-in
 * server through findme.server. HeaderInterceptor is left out: it reads PrefsStore, which is not
 * in the compile set yet (it sits in the one big cycle with AppSession); once DataProvider joins
 * the set, the tests call DataProvider.init and DataProvider.getService instead.
 */
final class ServerApis {

    private static Retrofit retrofit;

    private ServerApis() {
    }

    static synchronized <T> T service(Class<T> type) {
        if (retrofit == null) {
            System.setProperty("findme.server", FindMeServer.start());
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLogger().setLevel(HttpLogger.Level.NONE))
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("findme.server", "https://service.example/"))
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(StringConverterFactory.create())
                    .build();
        }
        return retrofit.create(type);
    }

    /** Registers the phone as a user would (code from getVerifyCode) and returns the userId. */
    static String register(String phone) {
        UserApi api = service(UserApi.class);
        api.getVerifyCode(phone, "0").blockingFirst();
        String code = FindMeServer.data().sentCode(phone, "0");
        return api.register(phone, Md5Utils.md5String("pw" + phone), code).blockingFirst().data().getUserId();
    }
}
