/*
 * Stand-in for Samsung's phone audio API (com.samsung.util.AudioClip), which no registry serves.
 * It hands the clip to MicroEmulator's javax.microedition.media player and starts or stops it.
 */
package com.samsung.util;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioClip
{
    private static final String[] CONTENT_TYPES = { null, "application/vnd.smaf", "audio/mpeg", "audio/midi" };

    private final Player player;

    /** type 1 = MMF, 2 = MP3, 3 = MIDI */
    public AudioClip(int type, byte[] data, int offset, int length)
    {
        try
        {
            player = Manager.createPlayer(new ByteArrayInputStream(data, offset, length), CONTENT_TYPES[type]);
            player.realize();
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException(ex.toString());
        }
    }

    /** loops 0 plays on until stopped; volume 0 to 5 */
    public void play(int loops, int volume)
    {
        try
        {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loops == 0 ? -1 : loops);

            VolumeControl lVolume = (VolumeControl) player.getControl("VolumeControl");
            if (lVolume != null)
                lVolume.setLevel(volume * 20);

            player.start();
        }
        catch (Exception ex)
        {
            System.err.println("AudioClip.play: " + ex);
        }
    }

    public void stop()
    {
        try
        {
            player.stop();
        }
        catch (Exception ex)
        {
            System.err.println("AudioClip.stop: " + ex);
        }
    }

}
