// Stand-in for the com.ellelor.social library's ShareCallback: the answer to a share.
package com.ellelor.social.callback;

import com.ellelor.social.SharePlatform;

public interface ShareCallback {
    void onShareSuccess(SharePlatform platform);

    void onShareError(SharePlatform platform, String message);

    void onShareCancel(SharePlatform platform);
}
