/*
 * Downloads, unpacks, caches and plays animated present effects, and forwards listing and sending
 * to a PresentDelegate. load resolves a present from the disk cache first, then through a single
 * HTTP download that is unzipped into cacheDir and recorded in FileCache under its effect URL. The
 * isRunning flag and the preloadEntries map gate that network path so that one download runs at a
 * time, and they post download start and end events on RxBus. preload caches the whole list over
 * Wi-Fi, and show plays a cached directory as PNG frames. setDelegate must come before listing,
 * sending, preloading or setVersion.
 */
package com.netease.nim.uikit.session.present;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.ImageView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.common.util.file.FileCache;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.event.PresentEvent;
import com.netease.nim.uikit.model.Present;
import com.netease.nim.uikit.model.PresentResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 礼物管理
 */
public class PresentManager {

    public static final String TAG = "PresentManager";

    /**
     * Preference flag set once every listed present is cached; setVersion clears it when it sees a
     * new version.
     */
    private final static String KEY_PRESENT_PRELOADED = "KEY_PRESENT_PRELOADED";
    /**
     * Holds the last version passed to setVersion; an absent value reads as 0.
     */
    private final static String KEY_PRESENT_VERSION = "KEY_PRESENT_VERSION";

    private PresentDelegate delegate;

    /**
     * Subscription of the running preload pass; while it is non-null, isPreloading returns true.
     */
    private Disposable downloadTask;
    /**
     * Subscription of the frame playback started by the latest show, captured in
     * ImageSubscriber.onSubscribe so that stop can cancel it; each later show overwrites it.
     */
    private Disposable loadTask;

    /**
     * Presents counted as cached during one preload pass, covering those already on disk and those
     * downloaded; the total is compared with the list size when the pass completes.
     */
    private int preloadCount = 0;

    /**
     * Download gate, read and claimed under the class lock. loadFromNetwork claims it. Entry
     * removal, download errors and stopPreload release it. While it is held, another
     * loadFromNetwork emits nothing, and downloadFromNetwork polls it to abort a copy.
     */
    private boolean isRunning = false;

    /**
     * Downloads in flight, keyed by effect URL; a present whose URL is a key is skipped by
     * loadFromNetwork and preload.
     */
    private ConcurrentHashMap<String, PresentLoadEntry> preloadEntries = new ConcurrentHashMap<>();

    private File cacheDir;

    /**
     * NimUIKit's context must be set before the first getInstance call; effects live under the
     * app's own cache directory at <package>/cache/effect/.
     */
    private PresentManager() {
        this.cacheDir = StorageUtils.getOwnCacheDirectory(NimUIKit.getContext(), NimUIKit.getContext().getPackageName() + "/cache/effect/");
    }

    /**
     * Marks a download as started: claims the gate, records the entry by URL and announces
     * TYPE_DL_START for its present.
     */
    private void addPreloadEntries(PresentLoadEntry entry) {
        synchronized (PresentManager.class) {
            isRunning = true;
        }
        preloadEntries.put(entry.url, entry);

        log("addPreloadEntries download present[" + entry.url + "]");

        PresentEvent event = new PresentEvent(PresentEvent.TYPE_DL_START, entry.present);
        RxBus.get().post(event);
        log("start download present[" + entry.present.getName() + "]");
        log("addPreloadEntries preloadEntries length:" + preloadEntries.size());
    }

    /**
     * Makes delegate calls fail at once with a NullPointerException when no delegate has been set.
     */
    private void checkNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Unzips the archive into its own folder and stores the result as cacheFile. On IOException
     * the entry is removed first, which releases the gate and posts TYPE_DL_END, and then the
     * error is emitted.
     */
    private Observable<PresentLoadEntry> decompress(final PresentLoadEntry entry) {
        return Observable.create(e -> {

            log("decompress on thread:" + Thread.currentThread().getName());

            try {
                File file = FileUtil.unZipFile(entry.archive.getAbsolutePath(), entry.archive.getParent());
                entry.cacheFile = file;
                e.onNext(entry);
                e.onComplete();
            } catch (IOException e1) {
                removePreloadEntries(entry);
                e.onError(e1);
            }
        });
    }

    private Observable<PresentLoadEntry> download(final PresentLoadEntry entry) {
        return Observable.<PresentLoadEntry>create(e -> {

            log("download on thread:" + Thread.currentThread().getName());

            File c;
            // The archive keeps the URL's last path segment as its name: .../effects/rose.zip is
            // saved as cacheDir/rose.zip.
            int urlIndex = entry.url.lastIndexOf("/");
            String file = cacheDir.getAbsolutePath() + "/" + entry.url.substring(urlIndex + 1);
            c = downloadFromNetwork(entry.url, file);
            entry.archive = c;

            if (entry.archive != null) {
                e.onNext(entry);
                e.onComplete();
            } else {
                e.onError(new Exception("download present failed"));
            }

        }).doOnError(throwable -> {
            log("download error");
            isRunning = false;
            preloadEntries.clear();
        });
    }

    /**
     * Streams the URL body into outputFile and returns that file, or throws; the file is deleted
     * when the copied byte count does not prove a complete body.
     */
    private File downloadFromNetwork(String urlSpec, String outputFile) throws Exception {

        log("downloadFromNetwork url:" + urlSpec + " fileName:" + outputFile);

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {

            URL url = new URL(urlSpec);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            conn.connect();
            // Is -1 when the server sends no length; the copy must then have reached the end of the body.
            int length = conn.getContentLength();

            // A response other than 200 throws before any file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log("response code: " + conn.getResponseCode());
                throw new Exception("download response code: " + conn.getResponseCode());
            }

            File file = new File(outputFile);
            if (!file.exists() && file.createNewFile()) {
                log("create file success");
            }

            in = new BufferedInputStream(conn.getInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[10240];
            int readLen;
            int len = 0;
            // Stops early when stopPreload clears isRunning, which leaves len short and so fails
            // the completeness check below.
            while ((readLen = in.read(buffer)) > 0 && isRunning()) {
                out.write(buffer, 0, readLen);
                len += readLen;
            }

            // Counts as complete when, for example, 20480 bytes were announced and 20480 were
            // copied, or when no length was sent and read returned -1; a copy stopped by the gate
            // fails both tests.
            if (length == len || (length < 0 && readLen < 0)) {
                log("good, download is finished.");
            } else {
                log("download failed..");
                boolean delete = file.delete();
                if (delete) {
                    log("delete file: " + file.getName());
                }
                throw new Exception("download failed..");
            }

            return file;
        } finally {
            // Both streams are closed whether the copy succeeded or threw.
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        }
    }

    public static PresentManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Returns the unpacked directory for a present, or null. A FileCache path stored for the
     * effect URL is used if it is an existing directory. Otherwise the name is derived under
     * cacheDir, and a hit is written back to FileCache.
     */
    private File getPresent(Present present) {
        String url = present.getEffect();

        String value = FileCache.getInstance().getValue(url);
        if (!TextUtils.isEmpty(value)) {
            File file = new File(value);
            if (file.exists() && file.isDirectory()) {
                return file;
            }
        }

        // For example, .../effects/rose.zip maps to cacheDir/rose. The last segment must contain a
        // dot, or substring throws.
        String path = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));

        File file = new File(cacheDir.getAbsolutePath() + File.separator + path);
        if (file.exists()) {
            FileCache.getInstance().cache(url, file.getAbsolutePath());
            return file;
        } else {
            return null;
        }
    }

    /**
     * Throws NullPointerException until setDelegate has been called.
     */
    public PresentDelegate getDelegate() {
        checkNotNull(delegate);
        return delegate;
    }

    /**
     * True once a preload pass has cached every present it listed, until setVersion resets it.
     */
    private boolean isPreloadFinished() {
        return sharedPreferences().getBoolean(KEY_PRESENT_PRELOADED, false);
    }

    /**
     * A pass counts as in progress while its subscription is held or while any download holds the
     * gate.
     */
    private synchronized boolean isPreloading() {
        return downloadTask != null || isRunning;
    }

    private boolean isPresentDownloading(String url) {
        boolean result = preloadEntries.containsKey(url);
        log("isPresentDownloading preloadEntries length:" + preloadEntries.size());
        log("isPresentDownloading result:" + result + " url:" + url);
        return result;
    }

    private synchronized boolean isRunning() {
        return isRunning;
    }

    /**
     * Emits exactly one entry. On a miss, cacheFile is null, and load drops that entry through
     * isLoaded.
     */
    private Observable<Optional<PresentLoadEntry>> loadFromCache(Present present) {
        return Observable.create(emitter -> {
            File data = getPresent(present);

            PresentLoadEntry entry = new PresentLoadEntry();
            entry.present = present;
            entry.cacheFile = data;
            entry.url = present.getEffect();

            emitter.onNext(new Optional<>(entry));
            emitter.onComplete();
        });
    }

    /**
     * Emits nothing if this URL is already downloading or the gate is held. Otherwise it claims
     * the gate inside the filter, then downloads, unzips and caches on the io scheduler.
     */
    private Observable<Optional<PresentLoadEntry>> loadFromNetwork(Present present) {
        return Observable.just(present).filter(present1 -> {
            boolean isDownloading = isPresentDownloading(present1.getEffect());
            log("check present preload :" + present1.getName() + "download:[" + isDownloading + "] isRunning:" + isRunning);
            // The check and the claim share one lock, so two callers cannot both start a download.
            synchronized (PresentManager.class) {
                if (isDownloading || isRunning) {
                    return false;
                }
                isRunning = true;
                return true;
            }
        }).observeOn(Schedulers.io())
                .flatMap(present12 -> {
                    PresentLoadEntry entry = new PresentLoadEntry();
                    entry.present = present12;
                    entry.url = present12.getEffect();
                    addPreloadEntries(entry);
                    return download(entry);
                })
                .flatMap(entry -> decompress(entry))
                .map(Optional::new)
                .doOnNext(entryOptional -> {
                    log("download present[" + entryOptional.get().present.getName() + "] finish");
                    log("cache present entry:" + entryOptional.get().cacheFile);

                    // The zip is deleted once it is unpacked; only the directory is kept.
                    if (entryOptional.get().archive.exists()) {
                        boolean a = entryOptional.get().archive.delete();
                        if (a) {
                            log("delete archive failed");
                        }
                    }

                    // Releases the gate and posts TYPE_DL_END, then records the directory in
                    // FileCache so that getPresent finds it directly.
                    removePreloadEntries(entryOptional.get());
                    FileCache.getInstance().cache(entryOptional.get().url, entryOptional.get().cacheFile.toString());
                });
    }

    private void log(String msg) {
        LogUtil.i(TAG, msg);
    }

    /**
     * Empties dir recursively but keeps dir itself. Returns true only if every delete succeeded,
     * and also true for an empty or unlistable dir.
     */
    private boolean deleteContents(File dir) {
        boolean result = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    result &= deleteContents(f);
                }
                result &= f.delete();
            }
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void preload(List<Present> presents) {
        // Reset for each pass: the filter adds presents already cached, and onNext adds each
        // download.
        preloadCount = 0;
        // Presents already on disk or already downloading are skipped. concatMap fetches the rest
        // one after another, because a concurrent request would find the gate held and emit
        // nothing.
        downloadTask = Observable.fromIterable(presents).filter(present -> {
            boolean isDownloading = isPresentDownloading(present.getEffect());
            File cache = getPresent(present);
            preloadCount += cache != null ? 1 : 0;
            log("check present preload :" + present.getName() + "download:[" + isDownloading + "] isloaded:[" + (cache != null) + "]");
            return !isDownloading && cache == null;
        }).concatMap(present -> loadFromNetwork(present))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        presentLoadEntryOptional -> {
                            log("download present[" + presentLoadEntryOptional.get().present.getName() + "] finish");
                            preloadCount++;
                        }, throwable -> {
                            log("preload present exception:" + throwable.getMessage());
                            downloadTask = null;
                        }, () -> {
                            downloadTask = null;
                            // For example, 5 listed, 3 found on disk and 2 downloaded gives 5, so
                            // the flag is stored. A download that emitted nothing because another
                            // held the gate leaves the count short.
                            if (preloadCount >= presents.size()) {
                                log("preload all present and commit sharedPreferences");
                                sharedPreferences().edit().putBoolean(KEY_PRESENT_PRELOADED, true).apply();
                            } else {
                                log("preload present oncompleted");
                            }
                        });
    }

    /**
     * Marks a download as ended: releases the gate, drops the URL and announces TYPE_DL_END.
     */
    private void removePreloadEntries(PresentLoadEntry entry) {
        synchronized (PresentManager.class) {
            isRunning = false;
        }
        preloadEntries.remove(entry.url);

        PresentEvent event = new PresentEvent(PresentEvent.TYPE_DL_END, entry.present);
        RxBus.get().post(event);
        log("removePreloadEntries preloadEntries length:" + preloadEntries.size());
    }

    /**
     * Plays the frames in file, one every 100 ms starting immediately, for as many ticks as the
     * directory has entries; file must be a directory, since its entry count sets the tick count.
     */
    private Observable<Optional<Bitmap>> runSequence(@NonNull final File file) {
        final File[] frames = file.listFiles();
        final String path = file.getAbsolutePath();
        return Observable.interval(0, 100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .take(frames.length)
                .map(aLong -> {
                    StringBuilder sequenceFile = new StringBuilder();
                    // Frame names are 1-based and zero-padded to four digits: tick 0 loads
                    // 0001.png, tick 8 loads 0009.png and tick 9 loads 0010.png.
                    if (aLong < 9) {
                        sequenceFile.append("file://").append(path).append(File.separator).append("000").append(aLong + 1).append(".png");
                    } else {
                        sequenceFile.append("file://").append(path).append(File.separator).append("00").append(aLong + 1).append(".png");
                    }
                    // Each frame is decoded synchronously on the computation thread; a null bitmap
                    // is still wrapped, and ImageSubscriber skips it.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(sequenceFile.toString());
                    return new Optional<>(bitmap);
                });
    }

    /**
     * Every flag lives in a private preferences file named after the package.
     */
    private SharedPreferences sharedPreferences() {
        return NimUIKit.getContext().getSharedPreferences(NimUIKit.getContext().getPackageName(), Context.MODE_PRIVATE);
    }

    public Observable<List<Present>> listPresent() {
        checkNotNull(delegate);
        return delegate.listPresent();
    }

    public Observable<List<PresentResult>> listPresentRecord(String sessionId) {
        checkNotNull(delegate);
        return delegate.listPresentRecord(sessionId);
    }

    /**
     * Cache first, network second. concat subscribes to the network source only when the cache
     * entry was not loaded, and firstElement stops after the first loaded entry. When the network
     * source is gated it emits nothing, so the result completes empty.
     */
    public Observable<PresentLoadEntry> load(Present present) {
        return Observable.concat(loadFromCache(present), loadFromNetwork(present))
                .filter(Optional::isNotEmpty)
                .map(Optional::get)
                .filter(PresentLoadEntry::isLoaded)
                .firstElement().toObservable();
    }

    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void preload() {

        // Does nothing once a pass has cached everything; otherwise it runs only on Wi-Fi and only
        // when no pass or download is active.
        if (!PresentManager.getInstance().isPreloadFinished()) {

            if (!NetworkUtil.isWifi(NimUIKit.getContext())) {
                return;
            }

            if (isPreloading()) {
                return;
            }

            checkNotNull(delegate);
            // The listed presents start the actual pass; a failed listing is only logged.
            listPresent().subscribe(
                    presents -> {
                        PresentManager.getInstance().preload(presents);
                    }, throwable -> {
                        log("list present failed :" + throwable.getMessage());
                    });
        }
    }

    /**
     * Resolves the effect to a playable directory first, then hands the entry to the delegate on
     * the main thread; if load completes empty, the delegate is never called.
     */
    public Observable<PresentLoadEntry> send(String sessionId, long uid, Present present) {

        return load(present)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(presentLoadEntry -> {
                    checkNotNull(delegate);
                    return delegate.sendPresent(sessionId, uid, presentLoadEntry);
                });
    }

    /**
     * Sends with uid 0.
     */
    public Observable<PresentLoadEntry> send(String sessionId, Present present) {
        return send(sessionId, 0, present);
    }

    public void setDelegate(PresentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * A version that differs from the stored one resets the preloaded flag, stores the new
     * version, empties cacheDir and removes the delegate's present key from FileCache, so the next
     * preload fetches everything again. Old URL paths in FileCache then point at missing
     * directories, and getPresent falls back to cacheDir. The delegate must be set first.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void setVersion(int version) {
        SharedPreferences sharedPreferences = sharedPreferences();
        int currentVersion = sharedPreferences.getInt(KEY_PRESENT_VERSION, 0);
        if (version != currentVersion) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean(KEY_PRESENT_PRELOADED, false);
                editor.putInt(KEY_PRESENT_VERSION, version).apply();
            }

            boolean deleted = cacheDir.exists() && deleteContents(cacheDir);
            if (deleted) {
                log("clear present failed");
            }

            FileCache.getInstance().removeValue(getDelegate().getPresentKey());
        }
    }

    /**
     * Loads the present, downloading it if needed, then plays its frames into view; the view is
     * cleared when playback ends.
     */
    public void show(Present present, ImageView view) {
        load(present).flatMap(presentLoadEntry -> runSequence(presentLoadEntry.cacheFile))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageSubscriber(view));
    }

    /**
     * Plays an entry that is already loaded, without touching the cache or the network.
     */
    public void show(PresentLoadEntry presentLoadEntry, ImageView view) {
        runSequence(presentLoadEntry.cacheFile)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageSubscriber(view));
    }

    /**
     * Cancels the playback from the latest show and blanks the view here, because a disposed
     * subscription gets no onComplete to clear it.
     */
    public void stop(ImageView view) {
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
            loadTask = null;
        }
        if (view != null) {
            view.setImageBitmap(null);
        }
    }

    /**
     * Cancels the pass and the playback, and releases the gate so that any copy in
     * downloadFromNetwork stops. It then posts TYPE_DL_END for every pending download before
     * forgetting them.
     */
    public void stopPreload() {
        synchronized (PresentManager.class) {
            if (downloadTask != null && !downloadTask.isDisposed()) {
                downloadTask.dispose();
            }

            if (loadTask != null && !loadTask.isDisposed()) {
                loadTask.dispose();
            }

            loadTask = null;
            downloadTask = null;
            isRunning = false;
        }

        for (PresentLoadEntry entry : preloadEntries.values()) {
            PresentEvent event = new PresentEvent(PresentEvent.TYPE_DL_END, entry.present);
            RxBus.get().post(event);
        }
        preloadEntries.clear();
    }

    /**
     * Nullable wrapper that lets a cache miss or a null bitmap pass through RxJava, which does not
     * allow null emissions.
     */
    private class Optional<M> {

        @Nullable
        private final M optional;

        public Optional(@Nullable final M optional) {
            this.optional = optional;
        }

        public M get() {
            return optional;
        }

        public boolean isEmpty() {
            return optional == null;
        }

        public boolean isNotEmpty() {
            return optional != null;
        }
    }

    /**
     * Draws each frame into view and clears the view on completion or error; its subscription
     * becomes loadTask so that stop can cancel it.
     */
    private class ImageSubscriber implements Observer<Optional<Bitmap>> {

        private ImageView view;

        private ImageSubscriber(ImageView view) {
            this.view = view;
        }

        @Override
        public void onComplete() {
            if (null != view) {
                view.setImageBitmap(null);
            }
        }

        @Override
        public void onError(Throwable e) {
            log("onError error:" + e.getMessage());
            if (null != view) {
                view.setImageBitmap(null);
            }
            e.printStackTrace();
        }

        @Override
        public void onNext(Optional<Bitmap> imageOptional) {
            if (null != view && imageOptional.isNotEmpty()) {
                view.setImageBitmap(imageOptional.get());
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            loadTask = d;
        }
    }

    /**
     * The singleton is built through class initialisation on the first getInstance call.
     */
    static class InstanceHolder {
        final static PresentManager sInstance = new PresentManager();
    }
}
