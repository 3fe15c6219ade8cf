// Stand-in for the com.ellelor.social library's ShareListener: the answer to a third-party sign-in.
package com.ellelor.social.listener;

import com.ellelor.social.SharePlatform;

import java.util.Map;

public interface ShareListener {
    void onCancel(SharePlatform platform);

    void onError(SharePlatform platform, String message);

    void onComplete(SharePlatform platform, Map<String, String> data);
}
