package com.ellelor.findme.ui.avchat.controller;

/**
 * The call's ringtones. This device has no ringtone player, so play and stop sound nothing.
 */
public class AVChatSoundPlayer {

    public enum SoundType {
        RING,
        PEER_BUSY
    }

    public static AVChatSoundPlayer getInstance() {
        return Holder.instance;
    }

    public void play(SoundType type) {
        // no ringtone device: nothing sounds
    }

    public void stop() {
        // nothing is playing
    }

    static class Holder {
        static final AVChatSoundPlayer instance = new AVChatSoundPlayer();
    }
}
