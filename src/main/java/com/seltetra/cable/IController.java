package com.seltetra.cable;

import org.cybergarage.upnp.Device;

/**
 * Commands to a cast device. Every call blocks on the device, so callers run them on worker
 * threads.
 */
public interface IController {

    boolean play(Device device, String url, String title);

    boolean playDrmContent(Device device, String url, String name, String userName, String userPsw,
                           String fbToken, String contentID, String contentType);

    /**
     * @param beforePlay true when the stop only clears the way for a new play, false for a user
     *                   stop
     */
    boolean stop(Device device, boolean beforePlay);

    boolean seek(Device device, String targetPosition);

    /** "HH:MM:SS", "NOT_IMPLEMENTED", or "" when the device does not answer. */
    String getPositionInfo(Device device);

    /** The media name and duration, or null when the device does not answer. */
    MediaInfo getMediaInfo(Device device);

    /** "PLAYING", "PAUSED_PLAYBACK", "STOPPED", "NO_MEDIA_PRESENT", or "" when the device does not answer. */
    String getTransportState(Device device);

    /** The volume, -1 when the device does not answer. */
    int getVoice(Device device);

    boolean setVoice(Device device, int volume);

    /** The highest volume, 0 when the device does not answer. */
    int getMaxVolumeValue(Device device);

    /** "1" muted, "0" not muted, null when the device does not answer. */
    String getMute(Device device);

    boolean setMute(Device device, String mute);

    /** Sends a vendor option ("option:goto_av_play", "option:goto_ap", ...); true when accepted. */
    boolean setWifi(Device device, String option);

    /** Sends a vendor command ("resume", "resetname:...", "changewifi:...") and returns the reply, "faild" on failure. */
    String getWifi(Device device, String command);
}
