/*
 * Carries one present through download and unzip; once cacheFile is set, the effect can be played.
 */
package com.netease.nim.uikit.session.present;

import com.netease.nim.uikit.model.Present;

import java.io.File;

public class PresentLoadEntry {

    public Present present;
    public File cacheFile;
    public File archive;
    public String url;
    public double balance;
    public boolean isLoaded() {
        return cacheFile != null;
    }
}
