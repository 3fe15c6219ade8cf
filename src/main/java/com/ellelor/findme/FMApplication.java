/*
 * Sets up the app process. The NIM client is initialised in every process from stored credentials
 * and SDK options. Only the main process goes on to start the data provider, social sharing, mixed
 * push, the UI kit, the saved session, audio/video chat, a startup timer, the file cache, the
 * custom attachment parser and the incoming-message observer. The user info provider is handed to
 * both the SDK options and the UI kit, and the contact provider to the UI kit. Both answer from
 * the user and team caches, which also supply the names and avatars for message notifications.
 */
package com.ellelor.findme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.push.DdMixPushHandler;
import com.ellelor.findme.push.NotificationHelper;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.cache.FriendCache;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.session.FriendServiceImpl;
import com.ellelor.findme.session.SessionHelper;
import com.ellelor.findme.ui.activity.MainActivity;
import com.ellelor.findme.ui.activity.SplashActivity;
import com.ellelor.findme.ui.avchat.core.AvChatKit;
import com.ellelor.findme.ui.avchat.model.AvChatOptions;
import com.ellelor.social.ShareManager;
import com.ellelor.social.SocialConfig;
import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.util.file.FileCache;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nim.uikit.msg.DDAttachParser;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FMApplication extends MultiDexApplication {
    /**
     * Cache-backed user lookup that also produces the names and avatars shown in message
     * notifications.
     */
    private UserInfoProvider userInfoProvider = new UserInfoProvider() {

        @Override
        public UserInfo getUserInfo(String account) {
            NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
            // On a cache miss, a remote fetch is started with no callback and null is returned at
            // once rather than waiting for it, so the first lookup of an unknown account yields
            // null.
            if (user == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
            }
            return user;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            // Filtered accounts get a fixed prompt string in place of a name.
            if (SessionHelper.isAccountFiltered(account)) {
                return getString(R.string.login_online_prompt);
            }

            String nick = null;
            // P2P senders use their alias. Team senders use their nickname in that team and fall
            // back to the alias when it is empty. Any other session type leaves nick null.
            if (sessionType == SessionTypeEnum.P2P) {
                nick = NimUserInfoCache.getInstance().getAlias(account);
            } else if (sessionType == SessionTypeEnum.Team) {
                nick = TeamDataCache.getInstance().getTeamNick(sessionId, account);
                if (TextUtils.isEmpty(nick)) {
                    nick = NimUserInfoCache.getInstance().getAlias(account);
                }
            }

            // An empty or missing name is reported as null rather than as an empty string.
            if (TextUtils.isEmpty(nick)) {
                LogUtil.d("", "");
                return null;
            }

            return nick;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
            Bitmap avatar = null;
            // Only P2P sessions with unfiltered peers look up an avatar. getUserInfo may start a
            // remote fetch here, and the bitmap is taken only from the notification image cache,
            // so an uncached avatar gives null.
            if (!SessionHelper.isAccountFiltered(sessionId) && SessionTypeEnum.P2P == sessionType) {
                UserInfo userInfo = getUserInfo(sessionId);
                if (userInfo != null) {
                    avatar = ImageLoaderKit.getNotificationBitmapFromCache(userInfo.getAvatar());
                }
            }

            // Falls back to the launcher icon. If that drawable is not a BitmapDrawable, for
            // example an adaptive icon, the result stays null.
            if (avatar == null) {
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
                if (drawable instanceof BitmapDrawable) {
                    avatar = ((BitmapDrawable) drawable).getBitmap();
                }
            }

            return avatar;
        }

    };

    /**
     * Contact source for the UI kit; display names are delegated to the user info cache.
     */
    private ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfo> getUserInfoOfMyFriends() {
            return null;
        }

        @Override
        public String getUserDisplayName(String account) {
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        }

        @Override
        public int getMyFriendsCount() {
            return 0;
        }
    };

    /**
     * Once registered in onCreate, receives batches of incoming messages and passes them to the
     * notification helper.
     */
    private Observer<List<IMMessage>> messageObserver = (messages) -> {
        dispatchMessages(messages);
    };

    private static void reportStartupDelay(long launchTime, Long tick) {
        // Stores the uptime milliseconds elapsed since launchTime, each call overwriting the
        // previous value.
        long delay = SystemClock.uptimeMillis() - launchTime;
        AppSession.setSyncDelay(delay);
    }

    private static void dispatchMessages(List messages) {
        NotificationHelper.getInstance().handleMessages(messages);
    }

    private void registerMixPushHandler() {
        NIMPushClient.registerMixPushMessageHandler(new DdMixPushHandler());
    }

    private void restoreSession() {
        String account = PrefsStore.getAccount();
        String token = PrefsStore.getAuthorization();
        // Marks the stored account as the local login only when both the account and the
        // authorization value are present; the token is not checked here.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            LoginSession.setLocalAccount(account);
        }
    }

    private void initUIKit() {
        // Calls NIMClient.getService, so it depends on NIMClient.init having run first, which
        // onCreate arranges.
        NimUIKit.init(this, userInfoProvider, contactProvider,
                NIMClient.getService(UserService.class),
                NIMClient.getService(UserServiceObserve.class),
                FriendServiceImpl.getInstance()
        );

        // getInstance is called here only to create these singletons now; the returned instances
        // are discarded.
        CustomNotificationReceiver.getInstance();

        FriendCache.getInstance();

        NimUIKit.setDefaultAvatarId(R.drawable.def_avatar);

        SessionHelper.init();
    }

    private LoginInfo buildLoginInfo() {
        String account = PrefsStore.getAccount();
        String token = PrefsStore.getToken();
        String deviceId = PrefsStore.getAuthorization();
        // The authorization value doubles as the device id, and all three values must be
        // non-empty. Then the account is published to AvChatKit and AppSession and an
        // account-plus-token login is returned; otherwise NIMClient.init receives null.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(deviceId)) {
            AvChatKit.setAccount(account);
            AppSession.setCurrentAccount(account);
            AppSession.setDeviceId(deviceId);

            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private SDKOptions buildSdkOptions() {
        SDKOptions options = new SDKOptions();

        // SDK files go under <external storage>/<package name>/.
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/";

        options.databaseEncryptKey = "";

        options.preloadAttach = true;
        // Thumbnails are sized to the largest edge the thumbnail view holder draws.
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge();
        options.sessionReadAck = true;
        options.animatedImageThumbnailEnabled = true;
        // With async init off, the SDK finishes initialising inside the NIMClient.init call.
        options.asyncInitSDK = false;
        options.reducedIM = false;
        options.checkManifestConfig = false;
        // This is the same provider instance that initUIKit hands to the UI kit.
        options.userInfoProvider = userInfoProvider;
        MixPushConfig config = new MixPushConfig();
        config.hwCertificateName = "";
        config.xmAppId = "";
        config.xmAppKey = "";
        config.xmCertificateName = "";
        options.mixPushConfig = config;

        return options;
    }

    private void setupAvChat() {
        // Quitting from a call reopens MainActivity with its quit flag set; SplashActivity is set
        // as the entrance activity.
        AvChatOptions option = new AvChatOptions() {
            @Override
            public void quit(Context context) {
                MainActivity.startWithQuit(context, true);
            }
        };

        option.entranceActivity = SplashActivity.class;
        option.notificationIcon = R.drawable.icon_dddx;

        AvChatKit.init(option);
    }

    @SuppressLint("CheckResult")
    private void scheduleStartupReport() {
        // Ticks every 100 ms for 30 ticks, about three seconds. The first tick stores a delay of
        // about 100 and the last about 3000. take(30) completes the stream by itself, and errors
        // go to the empty consumer.
        long launchTime = SystemClock.uptimeMillis();
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(30)
                .subscribe((tick) -> {
                    reportStartupDelay(launchTime, tick);
                }, Functions.emptyConsumer());
    }

    public void initSocialSdks() {
        SocialConfig.setKeyPair("", "");
        SocialConfig.setKey("");
        SocialConfig.setSecondaryKey("");

        // Runs after the SocialConfig keys have been assigned.
        ShareManager.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installs the secondary dex files during the base-context step, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first so the tracker sees every activity lifecycle event from launch onward.
        registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());

        AppSession.init(this);

        AvChatKit.setContext(this);

        // Runs in every process. buildLoginInfo is evaluated before init and sets the AvChatKit
        // and AppSession account fields as a side effect.
        NIMClient.init(this, buildLoginInfo(), buildSdkOptions());

        CrashReport.initCrashReport(getApplicationContext(), "", false);

        // Everything below runs only in the main process, so other processes get just the SDK and
        // crash reporting.
        if (NIMUtil.isMainProcess(this)) {
            DataProvider.init(this);

            initSocialSdks();

            registerMixPushHandler();

            initUIKit();

            restoreSession();

            setupAvChat();

            scheduleStartupReport();

            FileCache.getInstance().init(this);
            // Both the attachment parser and the receive observer are registered through services
            // of the client initialised above.
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new DDAttachParser());

            // Passing true registers messageObserver; this class never passes false.
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Shuts down DataProvider's database thread after the base teardown.
        DataProvider.quitDbThread();
    }
}
