import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

/**
 * The sound slots behind StageController: load loads a sound entry into a slot as an MMAPI
 * player, play plays a slot (or vibrates, with vibration on), release releases it.
 */
public final class Stage {

    static final int VIBRATE_MILLIS = 200;

    Platform screen;
    Player[] players;
    int current = -1;

    public Stage(Platform screen, int slots) {
        this.screen = screen;
        players = new Player[slots];
    }

    /** Loads sound resource into slot, to play loops times; flags is unused and always 0. */
    public void load(int slot, int resource, int loops, int flags) {
        release(slot);
        try {
            Player player = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(ResourceUtil.readBytes(resource)), "audio/x-wav");
            player.realize();
            player.prefetch();
            player.setLoopCount(loops);
            players[slot] = player;
        } catch (Exception e) {
            GameCanvas.log("Sound " + resource + ": " + e);
        }
    }

    public void play(int slot) {
        ToneController tones = ((GameCanvas) screen).tones;
        if (tones.vibrateEnabled) {
            Display.getDisplay(((GameCanvas) screen).midlet).vibrate(VIBRATE_MILLIS);
        } else if (tones.soundEnabled && players[slot] != null) {
            try {
                players[slot].setMediaTime(0);
                players[slot].start();
                current = slot;
            } catch (Exception e) {
                GameCanvas.log("Sound play: " + e);
            }
        }
    }

    public void release(int slot) {
        if (players[slot] != null) {
            players[slot].close();
            players[slot] = null;
        }
        if (current == slot) {
            current = -1;
        }
    }

    public void stop() {
        if (current >= 0 && players[current] != null) {
            try {
                players[current].stop();
            } catch (Exception e) {
                GameCanvas.log("Sound stop: " + e);
            }
        }
        current = -1;
    }
}
