// Stand-in for the NetEase NIM UIKit (not served here): team data; the NIM stand-in has no teams, so nobody has a team nick.
package com.netease.nim.uikit.cache;

public class TeamDataCache {
    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    public String getTeamNick(String tid, String account) {
        return null;
    }
}
