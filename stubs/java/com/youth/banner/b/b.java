// Stand-in for youth Banner's OnBannerListener (com.youth.banner.listener.OnBannerListener), under
// the obfuscated name the app uses: a(position) is called when a picture is tapped.
package com.youth.banner.b;

public interface b {
    void a(int position);
}
