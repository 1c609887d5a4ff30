/*
 * Playback controls AudioHelper implements: play, stop, resume, query, pause.
 */
package cn.norrozo.rrt.utils.video;

public interface IMedia {
    public void play(String music);

    public void stop();

    public void replay();

    public boolean isPlaying();

    public void pasue();
}
