// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout: the
// type the refresh and load-more listeners receive (SmartRefreshLayout is the one implementation).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
